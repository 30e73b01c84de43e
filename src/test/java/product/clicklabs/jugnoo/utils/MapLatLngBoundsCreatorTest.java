/*
 * Checks createBoundsWithMinDiagonal: bounds around two near points grow to the asked diagonal of
 * 100, and bounds that are already larger come back as built.
 */
package product.clicklabs.jugnoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;

public class MapLatLngBoundsCreatorTest {

	@Test
	public void pointsCloseTogetherAreWidenedToTheMinimumDiagonal() {
		LatLng pickup = new LatLng(30.7333, 76.7794), driver = new LatLng(30.7334, 76.7795);
		LatLngBounds bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(
				LatLngBounds.builder().include(pickup).include(driver), 100);
		assertTrue(bounds.contains(pickup) && bounds.contains(driver));
		// The diagonal from southwest to northeast must be 100 within 1, as MapUtils.distance
		// measures it.
		assertEquals(100, MapUtils.distance(bounds.southwest, bounds.northeast), 1);
	}

	@Test
	public void pointsFarApartKeepTheirOwnBounds() {
		LatLng pickup = new LatLng(30.70, 76.70), drop = new LatLng(30.75, 76.80);
		LatLngBounds bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(
				LatLngBounds.builder().include(pickup).include(drop), 100);
		// pickup lies south and west of drop, so it fills the southwest slot the LatLngBounds
		// constructor expects.
		assertEquals(new LatLngBounds(pickup, drop), bounds);
	}
}
