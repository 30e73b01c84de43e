/*
 * Binds SpecialPickupItemsAdapter to a Spinner and checks that each pickup point parsed from
 * hover_info shows by its text, both in the selected view and in the drop-down rows.
 */
package product.clicklabs.jugnoo.home.adapters;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;

@RunWith(RobolectricTestRunner.class)
public class SpecialPickupItemsAdapterTest {

	@Test
	public void theSpinnerListsThePickupPointsByName() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		NearbyPickupRegions regions = new Gson().fromJson("{\"hover_info\":[{\"text\":\"Gate 1\",\"latitude\":\"30.7\",\"longitude\":\"76.8\"},"
				+ "{\"text\":\"Gate 2\",\"latitude\":\"30.71\",\"longitude\":\"76.81\"}]}", NearbyPickupRegions.class);
		// The adapter starts empty and gets its list only after the spinner is attached, so the
		// count of 2 relies on setList telling the spinner.
		SpecialPickupItemsAdapter adapter = new SpecialPickupItemsAdapter(activity, new ArrayList<>());
		Spinner spinner = new Spinner(activity);
		spinner.setAdapter(adapter);
		activity.setContentView(spinner);
		adapter.setList(regions.getHoverInfo());

		spinner.setSelection(1);
		// The selected view is built during layout; until then getSelectedView has no row to read.
		spinner.measure(0, 0);
		spinner.layout(0, 0, 480, 100);
		assertEquals(2, spinner.getCount());
		assertEquals("Gate 2", ((TextView) spinner.getSelectedView()).getText().toString());
		// Builds the row for position 0 with no view to reuse.
		assertEquals("Gate 1", ((TextView) adapter.getDropDownView(0, null, spinner)).getText().toString());
	}
}
