package product.clicklabs.jugnoo.apis;

import android.app.Activity;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.Campaigns;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;

/**
 * Cancels the in-app campaign the rider availed on the map; the server's answer gives the
 * campaigns as they are now, which go into {@link Data#autoData}.
 */
public class ApiCampaignRequestCancel {

	private final Activity activity;
	private final Callback callback;

	public ApiCampaignRequestCancel(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** Reads the answer's "campaigns" into Data.autoData, when it carries them. */
	static void updateCampaigns(JSONObject jObj) throws JSONException {
		// An answer without campaigns leaves the ones held as they are.
		if (jObj.has("campaigns")) {
			// The campaigns held are replaced whole, not merged.
			Data.autoData.setCampaigns(new Gson().fromJson(jObj.getJSONObject("campaigns").toString(), Campaigns.class));
		}
	}

	public void hit(int campaignId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("campaign_id", String.valueOf(campaignId));
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().cancelCampaign(params, new ServerAnswerCallback(activity, "cancel_campaign", callback) {
			@Override
			void onAnswer(JSONObject jObj, int flag) throws JSONException {
				if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
					// Read only once the cancel is complete; a refusal leaves the campaigns held
					// as they are.
					updateCampaigns(jObj);
					callback.onSuccess();
				} else {
					refused(jObj, flag);
				}
			}
		});
	}

	public interface Callback extends ApiFailureCallback {
		/** The campaign is cancelled. */
		void onSuccess();
	}
}
