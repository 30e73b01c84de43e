/*
 * Checks that HomeUtil.getNearbySavedPlace returns the signed-in user's nearest saved place, and
 * that the boolean argument widens the radius. Home is 60 m from the centre. The narrow radius
 * misses it but takes it at 10 m. The wide radius takes it at 60 m but not at 140 m.
 */
package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserData;

public class HomeUtilTest {

	/** About a metre in degrees of latitude. */
	private static final double METRE = 1 / 111195d;

	@After
	public void signOut() {
		// Data.userData is static, so clearing it keeps one test's user out of the next.
		Data.userData = null;
	}

	@Test
	public void savedPlaceIsTheNearestWithinTheSamePlaceOrNearbyRadius() {
		Data.userData = new UserData("token", "1", "id", "99");
		SearchResult home = new SearchResult("home", "A street", "", 28.6 + 60 * METRE, 77.2);
		SearchResult work = new SearchResult("work", "B street", "", 28.6 - 90 * METRE, 77.2);
		Data.userData.getSearchResults().add(work);
		// Work is added before home, so the result comes from distance and not list order.
		Data.userData.getSearchResults().add(home);

		assertNull(HomeUtil.getNearbySavedPlace(null, new LatLng(28.6, 77.2), false));
		assertSame(home, HomeUtil.getNearbySavedPlace(null, new LatLng(28.6, 77.2), true));
		assertSame(home, HomeUtil.getNearbySavedPlace(null, new LatLng(28.6 + 50 * METRE, 77.2), false));
		// 200 m north is 140 m from home and 290 m from work, beyond the wide radius.
		assertNull(HomeUtil.getNearbySavedPlace(null, new LatLng(28.6 + 200 * METRE, 77.2), true));
	}
}
