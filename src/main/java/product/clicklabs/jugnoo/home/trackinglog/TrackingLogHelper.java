package product.clicklabs.jugnoo.home.trackinglog;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The rider's side of a ride's tracking log: each screen mode the ride goes through (driver on the
 * way, arrived, in the ride, ended) is written down under the ride (its engagement) with when and
 * for which rider, and kept (in Prefs, so a new home screen finds it) until the server has taken it
 * (/customer/fetch_ride_log).
 */
public class TrackingLogHelper {

	private static final String TAG = TrackingLogHelper.class.getSimpleName();
	/** The entries not synced yet: a JSON object of engagement id -> array of entries. */
	private static final String PREF_TRACKING_LOGS = "tracking_logs";

	private final Activity activity;
	/** The engagements whose entries are on their way to the server. */
	private final Set<String> syncing = new HashSet<>();

	public TrackingLogHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The home screen went to a mode: written down under the ride on, if there is one, unless it is
	 * the mode last written down for that ride.
	 */
	public void setMode(PassengerScreenMode mode, String userId) {
		// With no ride on (no autoData, or an empty engagement id), nothing is written.
		String engagementId = Data.autoData == null ? "" : Data.autoData.getEngagementId();
		if (TextUtils.isEmpty(engagementId)) {
			return;
		}
		try {
			JSONObject logs = readLogs();
			JSONArray entries = logs.optJSONArray(engagementId);
			if (entries == null) {
				entries = new JSONArray();
				logs.put(engagementId, entries);
			}
			// Only the last entry is compared, so a mode returned to after another is written
			// again: A, B, A gives three entries.
			if (entries.length() > 0 && entries.getJSONObject(entries.length() - 1).getInt("mode") == mode.getOrdinal()) {
				return;
			}
			JSONObject entry = new JSONObject();
			entry.put("mode", mode.getOrdinal());
			entry.put("user_id", userId);
			// This is the phone's wall-clock time in milliseconds since the epoch.
			entry.put("logged_at", System.currentTimeMillis());
			entries.put(entry);
			// The whole stored object is read, changed and written back on every new entry.
			saveLogs(logs);
		} catch (JSONException e) {
			Log.e(TAG, "setMode: " + e);
		}
	}

	/**
	 * Sends each ride's entries to the server, one call at a time per ride; those the server took
	 * are dropped, the others (refused, not sent, written down meanwhile) are kept for the next sync.
	 */
	public void syncLogs() {
		// send() reads the access token from userData, so nothing is sent without a user.
		if (Data.userData == null) {
			return;
		}
		JSONObject logs = readLogs();
		Iterator<String> engagementIds = logs.keys();
		while (engagementIds.hasNext()) {
			String engagementId = engagementIds.next();
			JSONArray entries = logs.optJSONArray(engagementId);
			// add() is false for a ride whose call is still out, so a repeated syncLogs() never
			// sends the same ride twice at once.
			if (entries != null && entries.length() > 0 && syncing.add(engagementId)) {
				send(engagementId, entries);
			}
		}
	}

	private void send(final String engagementId, final JSONArray entries) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", engagementId);
		// These are the entries as read at this sync; entries written while the call is out are
		// not in it.
		params.put("logs", entries.toString());
		RestClient.getApiService().fetchRideLog(params, new retrofit.Callback<TrackingLogReponse>() {
			@Override
			public void success(TrackingLogReponse response, Response raw) {
				// The ride is released before the flag check, so a refused or failed ride is sent
				// again on the next syncLogs().
				syncing.remove(engagementId);
				if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == response.getFlag()) {
					// Only a count is dropped, not the entries sent. With 3 sent and 2 written
					// meanwhile, the stored 5 shrink to the last 2.
					dropSynced(engagementId, entries.length());
				} else {
					Log.e(TAG, "fetch_ride_log refused: " + response.getError());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				syncing.remove(engagementId);
				Log.e(TAG, "fetch_ride_log call: " + error);
			}
		});
	}

	/** The server took the first entries of the ride (as many as sent): the rest stay. */
	private void dropSynced(String engagementId, int synced) {
		JSONObject logs = readLogs();
		JSONArray entries = logs.optJSONArray(engagementId);
		if (entries == null) {
			return;
		}
		JSONArray left = new JSONArray();
		// If synced reaches past the stored entries, left stays empty and the ride is removed.
		for (int i = synced; i < entries.length(); i++) {
			left.put(entries.opt(i));
		}
		// An emptied ride is removed so that syncLogs() stops visiting it.
		if (left.length() == 0) {
			logs.remove(engagementId);
		} else {
			try {
				logs.put(engagementId, left);
			} catch (JSONException e) {
				Log.e(TAG, "dropSynced: " + e);
			}
		}
		saveLogs(logs);
	}

	private JSONObject readLogs() {
		try {
			// A missing key reads as an empty object. Unreadable stored text also reads as empty,
			// and the next save overwrites it.
			return new JSONObject(Prefs.with(activity).getString(PREF_TRACKING_LOGS, "{}"));
		} catch (JSONException e) {
			Log.e(TAG, "stored logs: " + e);
			return new JSONObject();
		}
	}

	private void saveLogs(JSONObject logs) {
		Prefs.with(activity).save(PREF_TRACKING_LOGS, logs.toString());
	}
}
