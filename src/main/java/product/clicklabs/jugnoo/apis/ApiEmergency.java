package product.clicklabs.jugnoo.apis;

import android.app.Activity;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import production.movex.customer.R;

/**
 * The emergency screen's calls for a ride: raising the alarm (the ride goes into emergency mode,
 * and the stored "sp_emergency_mode_enabled" the home screen's title reads becomes 1), and sending
 * the ride's status to the rider's emergency contacts.
 */
public class ApiEmergency {

	private final Activity activity;
	private final Callback callback;

	public ApiEmergency(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * @param engagementId the ride in which the rider raises the alarm
	 * @param driverId     the driver of that ride
	 */
	public void raiseAlert(String engagementId, String driverId) {
		// Both calls send the rider's token and the ride; the alarm adds the driver.
		HashMap<String, String> params = params(engagementId);
		params.put("driver_id", driverId);
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		// Once the alarm succeeds, emergency mode 1 is stored.
		RestClient.getApiService().sendEmergencyAlert(params, new Answer("emergency/alert", 1));
	}

	/** @param engagementId the ride whose status the contacts are sent */
	public void sendRideStatus(String engagementId) {
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		// -1: sending the ride's status leaves the stored emergency mode as it is.
		RestClient.getApiService().sendRideStatusMessage(params(engagementId), new Answer("emergency/send_ride_status_message", -1));
	}

	private HashMap<String, String> params(String engagementId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", engagementId);
		return params;
	}

	/**
	 * Uses the outer activity and callback, so both calls answer to the same Callback.
	 */
	private class Answer extends ServerAnswerCallback {
		/** The emergency mode stored once the server agreed; -1 leaves it as it is. */
		private final int emergencyMode;

		Answer(String call, int emergencyMode) {
			super(activity, call, callback);
			this.emergencyMode = emergencyMode;
		}

		@Override
		void onAnswer(JSONObject jObj, int flag) {
			if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
				// Stored only once the server agreed; a refusal changes nothing on the device.
				if (emergencyMode != -1) {
					Prefs.with(activity).save("sp_emergency_mode_enabled", emergencyMode);
				}
				// The server's own message is handed on.
				callback.onSuccess(JSONParser.getServerMessage(jObj));
			} else {
				refused(jObj, flag);
			}
		}
	}

	public interface Callback extends ApiFailureCallback {
		/** The server did it; message: what it says it did. */
		void onSuccess(String message);
	}
}
