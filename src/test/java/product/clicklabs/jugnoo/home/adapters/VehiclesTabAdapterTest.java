/*
 * Binds VehiclesTabAdapter to a RecyclerView and reads each row back by position, checking the
 * vehicle name and, where a fare structure is given, the fare the vehicle starts at.
 */
package product.clicklabs.jugnoo.home.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import product.clicklabs.jugnoo.ListRows;
import product.clicklabs.jugnoo.home.models.Region;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class VehiclesTabAdapterTest {

	@Test
	public void tabsShowEachVehicleAndTheFareItStartsAt() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Gson gson = new Gson();
		VehiclesTabAdapter adapter = new VehiclesTabAdapter(activity, new ArrayList<>(), true);
		ListRows rows = new ListRows(activity);
		rows.recyclerView.setAdapter(adapter);
		// Auto has a fare structure with currency INR and fare_fixed 30, shown as ₹30; Bike has
		// none, so its fare view is hidden.
		adapter.setList(new ArrayList<>(Arrays.asList(
				gson.fromJson("{\"region_id\":1,\"region_name\":\"Auto\",\"fare_structure\":{\"currency\":\"INR\",\"fare_fixed\":30}}", Region.class),
				gson.fromJson("{\"region_id\":2,\"region_name\":\"Bike\"}", Region.class))));

		assertEquals(2, adapter.getItemCount());
		assertEquals("Auto", rows.text(0, R.id.tvVehicleName));
		assertEquals("₹30", rows.text(0, R.id.tvVehicleFare));
		assertEquals("Bike", rows.text(1, R.id.tvVehicleName));
		assertEquals(View.GONE, rows.row(1).findViewById(R.id.tvVehicleFare).getVisibility());
	}
}
