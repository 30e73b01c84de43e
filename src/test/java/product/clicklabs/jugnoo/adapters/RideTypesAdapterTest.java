/*
 * Checks the ride type adapter: a tap selects that service and deselects the others. The listener
 * is told only when the choice changes.
 */
package product.clicklabs.jugnoo.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.ListRows;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class RideTypesAdapterTest {

	@Test
	public void aTapChoosesThatServiceAloneAndTheChosenOneIsNotToldAgain() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Gson gson = new Gson();
		ArrayList<ServiceType> types = new ArrayList<>();
		// Gson builds each service type from the same JSON fields a server reply would carry.
		types.add(gson.fromJson("{\"name\":\"Ride now\",\"supported_ride_types\":[0]}", ServiceType.class));
		types.add(gson.fromJson("{\"name\":\"Rentals\",\"supported_ride_types\":[1]}", ServiceType.class));
		// Ride now starts as the chosen one.
		types.get(0).setSelected(true);
		List<String> chosen = new ArrayList<>();
		ListRows rows = new ListRows(activity);
		rows.recyclerView.setAdapter(new RideTypesAdapter(types, rows.recyclerView, Typeface.DEFAULT,
				selected -> chosen.add(selected.getName())));
		assertEquals("Rentals", rows.text(1, R.id.tvRideType));

		// The second tap on Rentals, already chosen, must not reach the listener.
		rows.row(1).performClick();
		rows.row(1).performClick();
		assertEquals(List.of("Rentals"), chosen);
		// The first service lost its selection, so only one stays chosen.
		assertFalse(types.get(0).isSelected());
		assertTrue(types.get(1).isSelected());
	}
}
