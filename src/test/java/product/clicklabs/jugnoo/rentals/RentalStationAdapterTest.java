/*
 * Checks that RentalStationAdapter lists the stations of a rental Region parsed from JSON and
 * turns a tapped row into a SearchResult for the host. HostActivity plays the handler and records
 * what reaches onStationClick. ListRows wraps the RecyclerView and reads rows back by position.
 */
package product.clicklabs.jugnoo.rentals;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.ListRows;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.models.Region;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class RentalStationAdapterTest {

	/** The home screen's side: it takes the station chosen as the drop. */
	public static class HostActivity extends AppCompatActivity implements RentalStationAdapter.RentalStationAdapterOnClickHandler {
		/**
		 * Every SearchResult passed to onStationClick, in order of arrival.
		 */
		final List<SearchResult> chosen = new ArrayList<>();

		@Override
		public void onStationClick(SearchResult searchResult) {
			chosen.add(searchResult);
		}

		@Override
		public void onRentalStationClick(int status) {
		}
	}

	@Test
	public void theStationsAreListedAndATapChoosesOne() {
		Region rental = new Gson().fromJson("{\"region_id\":4,\"ride_type\":5,\"stations\":["
				+ "{\"name\":\"Sector 17 Plaza\",\"address\":\"Sector 17, Chandigarh\",\"latitude\":30.7398,\"longitude\":76.7827},"
				+ "{\"name\":\"Rose Garden\",\"address\":\"Sector 16, Chandigarh\",\"latitude\":30.7461,\"longitude\":76.7819}]}", Region.class);
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		ListRows rows = new ListRows(activity);
		// Besides the stations, only the activity is handed to the adapter; the assertions below
		// show a tap reaching its onStationClick.
		rows.recyclerView.setAdapter(new RentalStationAdapter(activity, rental.getStations()));

		assertEquals(2, rows.recyclerView.getAdapter().getItemCount());
		assertEquals("Sector 17 Plaza", rows.text(0, R.id.tvStationName));
		assertEquals("Sector 16, Chandigarh", rows.text(1, R.id.tvStationAddress));

		// Tapping the second row must yield exactly one SearchResult that carries that station's
		// name, address and coordinates, compared to within 1e-9.
		rows.row(1).performClick();
		assertEquals(1, activity.chosen.size());
		SearchResult drop = activity.chosen.get(0);
		assertEquals("Rose Garden", drop.getDisplayName(activity));
		assertEquals("Sector 16, Chandigarh", drop.getAddress());
		assertEquals(30.7461, drop.getLatitude(), 1e-9);
		assertEquals(76.7819, drop.getLongitude(), 1e-9);
	}
}
