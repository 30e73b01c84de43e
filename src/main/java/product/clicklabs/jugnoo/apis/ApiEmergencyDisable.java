package product.clicklabs.jugnoo.apis;

import android.app.Activity;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import production.movex.customer.R;

/**
 * Turns the emergency mode of a ride off: the server stops treating the ride as an emergency,
 * and the stored "sp_emergency_mode_enabled" the home screen's title reads goes back to 0.
 */
public class ApiEmergencyDisable {

	private final Activity activity;
	private final Callback callback;

	public ApiEmergencyDisable(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * @param emergencyId the engagement (ride) whose emergency mode is turned off
	 */
	public void emergencyDisable(String emergencyId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		// The id is sent as the ride's engagement id.
		params.put("engagement_id", emergencyId);
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().disableEmergency(params, new ServerAnswerCallback(activity, "emergency/disable", callback) {
			@Override
			void onAnswer(JSONObject jObj, int flag) {
				if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
					// Set to 0 only once the server agreed; after a refusal the device still shows
					// the mode as on.
					Prefs.with(activity).save("sp_emergency_mode_enabled", 0);
					callback.onSuccess();
				} else {
					refused(jObj, flag);
				}
			}
		});
	}

	public interface Callback extends ApiFailureCallback {
		/** The ride's emergency mode is off. */
		void onSuccess();
	}
}
