package product.clicklabs.jugnoo.home;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the rider's location to the server (update_customer_ride_location) while a ride is on,
 * from the driver's acceptance to the ride's end: the ride is the engagement the home screen
 * stored ("current_engagement_id"), a location goes at most every
 * "customer_location_update_interval" ms. Extras: "one_shot" true sends one location and stops;
 * "ACTION_UPDATE_STATE" 1 takes the stored ride and interval again.
 */
public class LocationUpdateService extends Service {

	private static final String TAG = LocationUpdateService.class.getSimpleName();

	private LocationFetcher locationFetcher;
	private boolean oneShot;

	@Override
	public void onCreate() {
		super.onCreate();
		locationFetcher = new LocationFetcher(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with ACTION_UPDATE_STATE 1, or a null intent, keeps the one-shot mode already
		// set.
		if (intent != null && intent.getIntExtra("ACTION_UPDATE_STATE", 0) != 1) {
			oneShot = intent.getBooleanExtra("one_shot", false);
		}
		// Each start calls requestUpdates again with the interval stored now: 60000 ms, one
		// minute, when none is stored.
		locationFetcher.requestUpdates(this::sendLocation,
				Prefs.with(this).getLong("customer_location_update_interval", 60000L));
		// START_STICKY: after the system kills the service it starts it again with a null intent.
		return START_STICKY;
	}

	private void sendLocation(Location location) {
		String engagementId = Prefs.with(this).getString("current_engagement_id", "");
		// Nothing is sent without a signed-in rider or a stored ride; the empty default means no
		// ride is on.
		if (Data.userData == null || engagementId == null || engagementId.isEmpty()) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", engagementId);
		params.put("latitude", String.valueOf(location.getLatitude()));
		params.put("longitude", String.valueOf(location.getLongitude()));
		RestClient.getApiService().updateCustomerRideLocation(params, new Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				Log.i(TAG, "location sent for ride " + engagementId);
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "location not sent: " + error);
			}
		});
		// A location dropped by the check above does not stop a one-shot start; only one that was
		// handed to the call does.
		if (oneShot) {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		locationFetcher.stopUpdates();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
