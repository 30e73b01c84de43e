/*
 * Checks LatLngInterpolator.LinearFixed at the middle of a plain segment and across the 180th
 * meridian.
 */
package product.clicklabs.jugnoo.utils;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class LatLngInterpolatorTest {

	private final LatLngInterpolator interpolator = new LatLngInterpolator.LinearFixed();

	@Test
	public void halfwayIsTheMiddleOfTheLine() {
		LatLng middle = interpolator.interpolate(0.5f, new LatLng(28.0, 77.0), new LatLng(29.0, 78.0));
		assertEquals(28.5, middle.latitude, 1e-9);
		assertEquals(77.5, middle.longitude, 1e-9);
	}

	@Test
	public void goesTheShortWayAcrossThe180thMeridian() {
		LatLng quarter = interpolator.interpolate(0.25f, new LatLng(0, 170), new LatLng(0, -170));
		// From 170 to -170 the short way is 20 degrees over 180, so a quarter of the way is 175; a
		// plain linear mix would give 85.
		assertEquals(175.0, quarter.longitude, 1e-9);
	}
}
