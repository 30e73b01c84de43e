/*
 * Feeds three GPS fixes through Robolectric's location manager to a LocationFetcher. It checks
 * which fixes reach the listener at a 10 s interval and which coordinates the fetcher saves for
 * the application. The fix helper sets both wall-clock and elapsed-realtime times, so the fetcher
 * has times to compare between fixes.
 */
package product.clicklabs.jugnoo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocationFetcherTest {

	private static Location fix(double latitude, double longitude, long seconds) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Wall-clock time is in milliseconds, so 100 s becomes 100000.
		location.setTime(seconds * 1000);
		location.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(seconds));
		return location;
	}

	@Test
	public void handsFixesOnAtTheRequestedIntervalAndSavesTheLast() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		List<Location> received = new ArrayList<>();

		new LocationFetcher(app).requestUpdates(received::add, 10000);
		locationManager.simulateLocation(fix(30.70, 76.70, 100));
		locationManager.simulateLocation(fix(30.71, 76.71, 105));
		locationManager.simulateLocation(fix(30.72, 76.72, 110));
		// Fixes are delivered through the main looper, and idling runs the queued callbacks before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();

		// The fixes come at 100, 105 and 110 s. The one at 105 arrives only 5 s after the first
		// and is dropped. The one at 110 arrives 10 s after it and is passed on, so two fixes
		// reach the listener.
		assertEquals(2, received.size());
		assertEquals(30.72, received.get(1).getLatitude(), 1e-9);
		// The saved position is the last fix's, 30.72 / 76.72.
		assertEquals(30.72, LocationFetcher.getSavedLatitude(app), 1e-9);
		assertEquals(76.72, LocationFetcher.getSavedLongitude(app), 1e-9);
	}
}
