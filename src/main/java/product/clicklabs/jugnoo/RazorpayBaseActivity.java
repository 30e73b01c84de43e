package product.clicklabs.jugnoo;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's base activity: a main-thread handler, the rider's location, and granted permission
 * requests. Each location fetched becomes the app's current position ({@link Data#latitude},
 * {@link Data#longitude}, {@link #lastLocation}).
 */
public class RazorpayBaseActivity extends AppCompatActivity implements LocationFetcher.LocationUpdate {

	/** The rider's last device location; null before the first fix. */
	public static Location lastLocation;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationFetcher locationFetcher;

	public Handler getHandler() {
		return handler;
	}

	public LocationFetcher getLocationFetcher() {
		// The fetcher is made on first use and then kept for this activity.
		if (locationFetcher == null) {
			locationFetcher = new LocationFetcher(this);
		}
		return locationFetcher;
	}

	@Override
	public void onLocationChanged(Location location) {
		// lastLocation is static, so every activity shares it and it outlives this one.
		lastLocation = location;
		Data.latitude = location.getLatitude();
		Data.longitude = location.getLongitude();
	}

	/** Called with the request code once every permission of a request is granted. */
	public void permissionGranted(int requestCode) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result, as when the request is cancelled, counts as not granted.
		if (grantResults.length == 0) {
			return;
		}
		// A single denied permission is enough to skip permissionGranted.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		permissionGranted(requestCode);
	}
}
