package product.clicklabs.jugnoo.apis;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;

/**
 * Avails the in-app campaign on offer where the map is. The server's answer gives the campaigns
 * as they are now (into {@link Data#autoData}) and either an image to show the rider or, without
 * one, the availed campaign's title for the map.
 */
public class ApiCampaignAvailRequest {

	private final Activity activity;
	private final Callback callback;

	public ApiCampaignAvailRequest(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * @param latLng     the map's centre, where the rider avails the campaign
	 * @param campaignId the campaign on offer
	 */
	public void callCampaignAvailRequest(LatLng latLng, int campaignId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("latitude", String.valueOf(latLng.latitude));
		params.put("longitude", String.valueOf(latLng.longitude));
		params.put("campaign_id", String.valueOf(campaignId));
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().availCampaign(params, new ServerAnswerCallback(activity, "avail_campaign", callback) {
			@Override
			void onAnswer(JSONObject jObj, int flag) throws JSONException {
				// Read before the flag is checked, so the campaigns are brought up to date on
				// every answer, refused or not.
				ApiCampaignRequestCancel.updateCampaigns(jObj);
				String imageUrl = jObj.optString("image_url", "");
				// an image is shown whatever the flag: the caller tells a completed campaign by it
				if (!imageUrl.isEmpty()) {
					// Width and height must come with an image: getInt throws JSONException when
					// either is missing.
					callback.onCampaignImageReceived(flag, jObj.optString("action_url", ""), imageUrl,
							jObj.getInt("width"), jObj.getInt("height"));
				} else if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
					// Only an answer with no image and the completed flag counts as availed.
					callback.onCampaignTextReceived();
				} else {
					// Any other answer with no image is a refusal.
					refused(jObj, flag);
				}
			}
		});
	}

	public interface Callback extends ApiFailureCallback {
		/** The campaign is availed: Data.autoData's campaigns give its title. */
		void onCampaignTextReceived();

		/**
		 * The answer carries an image to show.
		 *
		 * @param type      the answer's flag (an ApiResponseFlags value)
		 * @param actionUrl where tapping the image leads; "" for nowhere
		 * @param width     the image's width in pixels
		 * @param height    the image's height in pixels
		 */
		void onCampaignImageReceived(int type, String actionUrl, String imageUrl, int width, int height);
	}
}
