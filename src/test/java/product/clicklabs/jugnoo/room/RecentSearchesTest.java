/*
 * Checks the recent-search query of DBCoroutine on the database from DBObject: four rows go in,
 * and the addresses handed back for the argument 1 are collected. The callback arrives later, so
 * MainThread.runUntil waits until it has filled the list before the assertion.
 */
package product.clicklabs.jugnoo.room;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.MainThread;
import product.clicklabs.jugnoo.room.apis.DBCoroutine;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.room.model.SearchLocation;

@RunWith(RobolectricTestRunner.class)
public class RecentSearchesTest {

	@Test
	public void recentDropsAreTheLatestFirstAndAPlaceUsedAgainMovesUp() throws InterruptedException {
		SearchLocationDB db = DBObject.INSTANCE.getSearchLocationDb();
		DBCoroutine.INSTANCE.setDatabase(db);
		DBCoroutine.INSTANCE.insertSearchLocation(db, new SearchLocation(30.7, 76.7, "", "Mall Road", "", 1000, 1));
		DBCoroutine.INSTANCE.insertSearchLocation(db, new SearchLocation(30.8, 76.8, "", "Station", "", 2000, 1));
		// Its last argument is 0, so a query for 1 leaves it out.
		DBCoroutine.INSTANCE.insertSearchLocation(db, new SearchLocation(30.9, 76.9, "", "Airport", "0", 2500, 0));
		// The same place again with a later value, 3000 against its earlier 1000; it must come
		// back once, ahead of Station's 2000.
		DBCoroutine.INSTANCE.insertSearchLocation(db, new SearchLocation(30.7, 76.7, "", "Mall Road", "", 3000, 1));

		List<String> drops = new ArrayList<>();
		DBCoroutine.INSTANCE.getSearchLocations(1, locations -> locations.forEach(location -> drops.add(location.address)));
		MainThread.runUntil(() -> !drops.isEmpty());
		assertEquals(List.of("Mall Road", "Station"), drops);
		db.close();
	}
}
