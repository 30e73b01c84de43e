package product.clicklabs.jugnoo.datastructure;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedPlacesShowByTheirLabelsAndSaveUnderTheirKind() {
		SearchResult home = new SearchResult("HOME", "12 Park Street", "", 22.55, 88.35);
		assertEquals(context.getString(R.string.home), home.getDisplayName(context));
		assertEquals(SearchResult.REQUEST_CODE_HOME, home.getPlaceRequestCode());
		SearchResult work = new SearchResult("work", "Sector 5", "", 22.57, 88.43);
		assertEquals(context.getString(R.string.work), work.getDisplayName(context));
		assertEquals(SearchResult.REQUEST_CODE_WORK, work.getPlaceRequestCode());

		SearchResult gym = new SearchResult("Gym", "3 Lake Road", "", 22.51, 88.36);
		assertEquals("Gym", gym.getDisplayName(context));
		assertEquals(SearchResult.REQUEST_CODE_OTHER, gym.getPlaceRequestCode());
		assertEquals("3 Lake Road", new SearchResult("", "3 Lake Road", "", 0, 0).getDisplayName(context));
	}

	@Test
	public void keepsItsPlaceThroughJson() {
		SearchResult place = new SearchResult("Gym", "3 Lake Road", "ChIJ1", 22.51, 88.36);
		place.setTime(1700000000000L);
		place.setLatitude(22.52);

		SearchResult read = new Gson().fromJson(new Gson().toJson(place), SearchResult.class);
		assertEquals("Gym", read.getName());
		assertEquals("3 Lake Road", read.getAddress());
		assertEquals("ChIJ1", read.getPlaceId());
		assertEquals(22.52, read.getLatLng().latitude, 0);
		assertEquals(88.36, read.getLongitude(), 0);
		assertEquals(1700000000000L, read.getTime());
	}
}
