/*
 * Checks that an activity built on RazorpayBaseActivity, once it asks its LocationFetcher for
 * updates, takes a device fix into the app's shared position. That position is Data's latitude and
 * longitude and the class's static lastLocation. LocatedActivity makes the request in onCreate, as
 * the home screen does.
 */
package product.clicklabs.jugnoo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class RazorpayBaseActivityTest {

	/** Asks for locations the way the home screen does. */
	public static class LocatedActivity extends RazorpayBaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The activity passes itself as the listener, so the fix goes through
			// RazorpayBaseActivity's own handling, at a 10000 ms interval.
			getLocationFetcher().requestUpdates(this, 10000);
		}
	}

	@Test
	public void theAppsPositionFollowsTheDevice() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// setup() runs create, start and resume, so the request is registered before any fix is
		// simulated.
		Robolectric.buildActivity(LocatedActivity.class).setup();

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(30.71);
		location.setLongitude(76.78);
		locationManager.simulateLocation(location);
		// Runs the queued location callback on the main looper, so Data is updated before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(30.71, Data.latitude, 1e-9);
		assertEquals(76.78, Data.longitude, 1e-9);
		assertEquals(30.71, RazorpayBaseActivity.lastLocation.getLatitude(), 1e-9);
	}
}
