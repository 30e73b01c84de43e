package product.clicklabs.jugnoo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The rider's location from the device's GPS and network providers. Every fix is kept in the
 * app's prefs, so the last known position is there on the next start, before any new fix.
 */
public class LocationFetcher {

	private static final String KEY_LATITUDE = "saved_latitude", KEY_LONGITUDE = "saved_longitude";

	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	/**
	 * Told of each new location of the rider.
	 */
	public interface LocationUpdate {
		void onLocationChanged(Location location);
	}

	private final Context context;
	private final LocationManager locationManager;
	private LocationListener locationListener;

	public LocationFetcher(Context context) {
		// The application context, so the fetcher holds no activity.
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Hands the freshest known location to the listener at once, then a new one from each enabled
	 * provider at most every interval milliseconds. A new request replaces the previous one; without
	 * the location permission nothing is requested.
	 */
	public void requestUpdates(LocationUpdate locationUpdate, long interval) {
		// Either the fine or the coarse permission is enough.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// The previous listener is removed, so only one request runs at a time.
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		locationListener = location -> {
			saveLocation(location);
			locationUpdate.onLocationChanged(location);
		};
		Location lastKnown = null;
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				Location location = locationManager.getLastKnownLocation(provider);
				// The newest fix by time among the enabled providers wins.
				if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
					lastKnown = location;
				}
				// A minimum distance of 0 means updates come by interval alone, even without
				// movement. Callbacks run on the main thread.
				locationManager.requestLocationUpdates(provider, interval, 0, locationListener, Looper.getMainLooper());
			}
		}
		if (lastKnown != null) {
			// The last known fix goes through the listener, so it is also saved, after the
			// requests are registered.
			locationListener.onLocationChanged(lastKnown);
		}
	}

	/** Stops the updates asked for by {@link #requestUpdates}. */
	public void stopUpdates() {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
	}

	private void saveLocation(Location location) {
		// Stored as text and read back with Double.parseDouble.
		Prefs.with(context).save(KEY_LATITUDE, String.valueOf(location.getLatitude()));
		Prefs.with(context).save(KEY_LONGITUDE, String.valueOf(location.getLongitude()));
	}

	/** The latitude of the last location fetched, 0 before the first. */
	public static double getSavedLatitude(Context context) {
		// The default "0" gives 0.0 before any fix.
		return Double.parseDouble(Prefs.with(context).getString(KEY_LATITUDE, "0"));
	}

	/** The longitude of the last location fetched, 0 before the first. */
	public static double getSavedLongitude(Context context) {
		return Double.parseDouble(Prefs.with(context).getString(KEY_LONGITUDE, "0"));
	}
}
