package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.datastructure.EndRideData;
import product.clicklabs.jugnoo.datastructure.FeedBackInfo;
import product.clicklabs.jugnoo.datastructure.FeedbackReason;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.home.AppInterruptHandler;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import retrofit.mime.TypedByteArray;

/**
 * Reads the server's JSON answers into the app's data.
 */
public class JSONParser {

	private static final String TAG = JSONParser.class.getSimpleName();
	/** What {@link #getUserStatus} answers when there is no status to go by. */
	private static final String REJECT_API = "reject_api";

	/**
	 * The text the server gave with an answer: its "message", else its "error", else "".
	 */
	public static String getServerMessage(JSONObject jObj) {
		// An empty "message" counts as missing, so "error" is used instead.
		String message = jObj.optString("message", "");
		return message.isEmpty() ? jObj.optString("error", "") : message;
	}

	/**
	 * Reads a sign-in answer into {@link Data#userData}, {@link Data#autoData} (the settings for
	 * rides under "autos", with what find_a_driver tells of where the rider signs in from) and the
	 * wallet's payment modes, and stores the access token it carries for the next start.
	 */
	public static void parseAccessTokenLoginData(Context context, JSONObject jObj) throws JSONException {
		// "user_data" and "autos" are required, and a JSONException is thrown without either. When
		// "autos" is the one missing, Data.userData has already been replaced.
		JSONObject user = jObj.getJSONObject("user_data");
		Data.userData = new UserData(user.getString("access_token"), user.getString("user_id"),
				user.optString("user_identifier", ""), user.optString("phone_no", ""));
		Data.userData.parseUserData(user, true);
		JSONObject autos = jObj.getJSONObject("autos");
		Data.autoData = new Gson().fromJson(autos.toString(), AutoData.class);
		// With "regions" present, the same JSON is read again as a find_a_driver answer.
		if (autos.has("regions")) {
			ApiFindADriver.readAnswer(new Gson().fromJson(autos.toString(), FindADriverResponse.class), new ArrayList<>());
		}
		// the home screen opens the tutorial, and shows its banner, while the server sends its text
		Prefs.with(context).save("customer_tutorial_banner_text", autos.optString("customer_tutorial_banner_text", ""));
		// a ride asked for on the confirm screen is confirmed in a popup (RideConfirmationDialog) when 1
		Prefs.with(context).save("customer_request_ride_popup", autos.optInt("customer_request_ride_popup", 0));
		MyApplication.getInstance().getWalletCore().parsePaymentModeConfigDatas(user);
		AccessTokenGenerator.saveAccessToken(context, Data.userData.accessToken, Data.userData.phoneNo);
		// which maps lookups go through the jungle service, with the server's cache (GoogleJungleCaching)
		for (String key : new String[]{"jungle_geocode_obj", "jungle_autocomplete_obj", "jungle_directions_obj"}) {
			// A missing key stores "{}".
			Prefs.with(context).save(key, autos.has(key) ? autos.getJSONObject(key).toString() : "{}");
		}
		// the pickup and drop bars' hearts, to save the place, show when 1
		Prefs.with(context).save("customer_pickup_drop_like_enabled", autos.optInt("customer_pickup_drop_like_enabled", 0));
		// the ride's end asks for a rating on stars (with the reasons to tick) when 1, else thumbs up or down
		Prefs.with(context).save("ride_feedback_rating_bar", autos.optInt("ride_feedback_rating_bar", 0));
		// the path the driver has covered in the ride (get_ongoing_ride_path) is drawn on the map when 1
		Prefs.with(context).save("show_ride_covered_path", autos.optInt("show_ride_covered_path", 0));
		// a cash ride's fare left to pay may be paid by UPI (to the ride's upi_handle) when 1
		Prefs.with(context).save("pay_via_upi_enabled", autos.optInt("pay_via_upi_enabled", 0));
		// how much a bid ride's offer is raised or lowered by at a time
		Prefs.with(context).save("customer_bid_increment", autos.optString("customer_bid_increment", "0"));
		// a sound plays as the ride is accepted, the driver arrives, the ride starts or ends, for each that is 1
		for (String key : new String[]{"customer_play_sound_ride_accept", "customer_play_sound_ride_arrived",
				"customer_play_sound_ride_start", "customer_play_sound_ride_end"}) {
			Prefs.with(context).save(key, autos.optInt(key, 0));
		}
	}

	/**
	 * Asks the server (v2/customer/get_current_user_status, on the calling thread) where the
	 * rider stands, and brings the home screen there on its UI thread: a ride accepted, with its
	 * driver arrived or under way ("flag" RIDE_ACCEPTED, RIDE_ARRIVED, RIDE_STARTED, with the
	 * ride's details) is shown; a ride ended (RIDE_ENDED, "engagement_id") shows its summary; a
	 * request waiting for a driver ("session_id") is kept so that the driver's acceptance finds
	 * it; with neither, a request or ride the screen still holds is dropped, and the drivers near
	 * the pickup are asked for when those known are out of date.
	 *
	 * @param currentUserStatus the role the status is asked for (2: the rider)
	 * @return the answer, or "reject_api" when there is none to go by (no answer, a refusal, an
	 * expired session): the screen is left as it is
	 */
	public <A extends Activity & AppInterruptHandler> String getUserStatus(final A activity, String accessToken, int currentUserStatus,
																		   final ApiFindADriver apiFindADriver, final LatLng latLng) {
		final JSONObject jObj;
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", accessToken);
			params.put("current_user_status", String.valueOf(currentUserStatus));
			if (latLng != null) {
				params.put("latitude", String.valueOf(latLng.latitude));
				params.put("longitude", String.valueOf(latLng.longitude));
			}
			// The call is synchronous on the calling thread. A network error, an unreadable body
			// or bad JSON all answer "reject_api".
			retrofit.client.Response response = RestClient.getApiService().getCurrentUserStatus(params);
			jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
		} catch (Exception e) {
			Log.e(TAG, "get_current_user_status: " + e);
			return REJECT_API;
		}
		// A missing "flag" reads as 0.
		final int flag = jObj.optInt("flag");
		// Data.autoData is taken once, and the UI-thread lambdas use this same object.
		final AutoData autoData = Data.autoData;
		if (ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() == flag || ApiResponseFlags.RIDE_ARRIVED.getOrdinal() == flag
				|| ApiResponseFlags.RIDE_STARTED.getOrdinal() == flag) {
			activity.runOnUiThread(() -> activity.handleRideAcceptedResponse(jObj, flag));
		} else if (ApiResponseFlags.RIDE_ENDED.getOrdinal() == flag) {
			// Stored before posting, so the UI thread reads the id back from autoData.
			autoData.setEngagementId(jObj.optString("engagement_id"));
			activity.runOnUiThread(() -> activity.onPromoReceived(autoData.getEngagementId(), null));
		} else if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
			String sessionId = jObj.optString("session_id", "");
			// A waiting request takes precedence over the other branches: it is kept and nothing
			// else is done.
			if (!sessionId.isEmpty()) {
				autoData.setSessionId(sessionId);
			} else if (!autoData.getSessionId().isEmpty() || !autoData.getEngagementId().isEmpty()) {
				autoData.clearData();
				activity.runOnUiThread(activity::resetHomeState);
			} else if (latLng != null && apiFindADriver.isRefreshRequired(latLng)) {
				activity.runOnUiThread(() -> apiFindADriver.findADriverCall(accessToken, latLng, autoData.getDropLatLng(), 0, 0,
						autoData.getRegionSelected(), false, false, false, apiFindADriver.getParams(), false));
			}
		} else {
			// Any other flag goes to the common error handling on the UI thread.
			activity.runOnUiThread(() -> SplashNewActivity.handleCommonApiErrors(activity, jObj));
			return REJECT_API;
		}
		// Ride, ride-end and action-complete answers return the whole answer as text.
		return jObj.toString();
	}

	/** The id of the request the ride was made on, from a ride's answer; "" when it has none. */
	public static String parseRequestId(Context context, JSONObject jObj) {
		return jObj.optString("request_id", "");
	}

	/**
	 * Reads a ride's drop and stops ("drop_latitude", "drop_longitude", "drop_address"; "stops",
	 * each with its latitude, longitude, address and status) and the reasons it may be cancelled for
	 * ("cancellation_reasons") into {@link Data#autoData}.
	 */
	public static void parseRideDetails(JSONObject jObj) {
		AutoData autoData = Data.autoData;
		// The drop is set only when both coordinates come. Otherwise the previous drop stays.
		if (jObj.has("drop_latitude") && jObj.has("drop_longitude")) {
			autoData.setDropLatLng(new LatLng(jObj.optDouble("drop_latitude"), jObj.optDouble("drop_longitude")));
			autoData.setDropAddress(jObj.optString("drop_address", ""));
		}
		// Stops are always cleared, so an answer without "stops" leaves the ride with none.
		autoData.getStops().clear();
		JSONArray stops = jObj.optJSONArray("stops");
		if (stops != null) {
			autoData.getStops().addAll(new Gson().<ArrayList<AutoData.MultiDestData>>fromJson(stops.toString(),
					new TypeToken<ArrayList<AutoData.MultiDestData>>() {}.getType()));
		}
		JSONArray reasons = jObj.optJSONArray("cancellation_reasons");
		// Replaced on every call, with an empty list when the answer has none.
		autoData.setCancellationReasons(reasons == null ? new ArrayList<>()
				: new Gson().<ArrayList<String>>fromJson(reasons.toString(), new TypeToken<ArrayList<String>>() {}.getType()));
	}

	/** The T20 match schedule a ride's answer carries ("schedule"); null when it has none. */
	public static Schedule parseSchedule(JSONObject jObj) {
		JSONObject schedule = jObj.optJSONObject("schedule");
		return schedule == null ? null : new Gson().fromJson(schedule.toString(), Schedule.class);
	}

	/**
	 * The drivers' bids listed under key, each with its "engagement_id", "driver_name" and
	 * "bid_value".
	 */
	public static ArrayList<BidInfo> parseBids(Context context, String key, JSONObject jObj) throws JSONException {
		ArrayList<BidInfo> bids = new ArrayList<>();
		// A missing key, or a bid without "engagement_id" or "bid_value", throws rather than
		// returning fewer bids.
		JSONArray array = jObj.getJSONArray(key);
		for (int i = 0; i < array.length(); i++) {
			JSONObject bid = array.getJSONObject(i);
			bids.add(new BidInfo(bid.getInt("engagement_id"), bid.optString("driver_name", ""), bid.getDouble("bid_value")));
		}
		return bids;
	}

	/** What the rating screen offers for each star rating, one star first, into {@link Data#autoData}. */
	public static void parseFeedbackReasons(JSONArray feedbackInfo) {
		Data.autoData.setFeedbackInfoList(new Gson().fromJson(feedbackInfo.toString(),
				new TypeToken<ArrayList<FeedBackInfo>>() {}.getType()));
	}

	/**
	 * Reads what a ride summary answer gives for the ride-end screen besides the summary: the
	 * reasons offered with a rating ("feedback_reasons", each with its id and text) into
	 * {@link Data#autoData}, and whether the fare details and the cash to pay are shown, kept
	 * with the settings.
	 */
	public static void parseRideEndInfo(Activity activity, JSONObject jObj) {
		JSONArray reasons = jObj.optJSONArray("feedback_reasons");
		// Replaced only when the answer carries reasons. Otherwise the earlier list stays.
		if (reasons != null) { // into the list the rating screen's reasons grid shows
			Data.autoData.getFeedbackReasons().clear();
			Data.autoData.getFeedbackReasons().addAll(new Gson().fromJson(reasons.toString(),
					new TypeToken<ArrayList<FeedbackReason>>() {}.getType()));
		}
		for (String key : new String[]{"show_fare_details_at_ride_end", "show_take_cash_at_ride_end"}) {
			// Only keys present are saved, so absent ones keep their earlier setting.
			if (jObj.has(key)) {
				Prefs.with(activity).save(key, jObj.optInt(key));
			}
		}
	}

	/**
	 * The summary of the ride of engagementId from its summary answer: the fares ("fare",
	 * "final_fare", "to_pay"), how it was paid ("payment_mode", "paid_in_cash", "paid_using_wallet",
	 * "paid_using_paytm") and can still be ("online_payment_enabled", "show_payment_options",
	 * "upi_handle", "payee_name", "payment_data"), the tip ("show_tip_option", "tip_amount",
	 * "tip_given") and where it started ("pickup_latitude", "pickup_address").
	 *
	 * @param regionId the ride's vehicle type; the answer itself names all the summary shows
	 */
	public static EndRideData parseEndRideData(JSONObject jObj, String engagementId, int regionId) {
		JSONArray paymentData = jObj.optJSONArray("payment_data");
		// Currency falls back to autoData's and payment mode to cash. The pickup latitude is null
		// when absent.
		EndRideData endRideData = new EndRideData(engagementId, jObj.optString("currency", Data.autoData.getCurrency()),
				jObj.optInt("payment_mode", PaymentOption.CASH.getOrdinal()), jObj.optString("upi_handle", ""),
				jObj.optString("icon_url", ""), jObj.optInt("is_pooled"), jObj.optInt("online_payment_enabled"),
				jObj.optInt("show_payment_options"), jObj.optInt("show_tip_option"), jObj.optDouble("tip_amount", 0),
				jObj.optInt("tip_given"), jObj.has("pickup_latitude") ? jObj.optDouble("pickup_latitude") : null,
				jObj.optString("pickup_address", ""), paymentData == null ? "" : paymentData.toString(),
				jObj.optInt("payment_status"));
		endRideData.fare = jObj.optDouble("fare", 0);
		// With no "final_fare" the fare is used, e.g. "fare" 120 gives a final fare of 120.
		endRideData.finalFare = jObj.optDouble("final_fare", endRideData.fare);
		endRideData.toPay = jObj.optDouble("to_pay", 0);
		endRideData.paidInCash = jObj.optDouble("paid_in_cash", 0);
		endRideData.paidUsingJugnooCash = jObj.optDouble("paid_using_wallet", 0);
		endRideData.paidUsingPaytm = jObj.optDouble("paid_using_paytm", 0);
		endRideData.payeeName = jObj.optString("payee_name", "");
		return endRideData;
	}

	/** Money sent to the rider's Paytm wallet, from the push telling of it. */
	public static UserData.PaytmRechargeInfo parsePaytmRechargeInfo(JSONObject jObj) {
		return new Gson().fromJson(jObj.toString(), UserData.PaytmRechargeInfo.class);
	}

	/** Reads the ride's chat channel ("chat_channel_id", "chat_channel_name", "chat_tags") into data. */
	public static void parseFuguChannelDetails(JSONObject jObj, FuguChannelData data) {
		data.fuguChannelId = jObj.optString("chat_channel_id", "");
		data.fuguChannelName = jObj.optString("chat_channel_name", "");
		JSONArray tags = jObj.optJSONArray("chat_tags");
		// Tags are added to those data already holds, not put in their place.
		for (int i = 0; tags != null && i < tags.length(); i++) {
			data.fuguTags.add(tags.optString(i));
		}
	}

	/** A ride's chat channel with its driver: its id, title and tags. */
	public static class FuguChannelData {

		/**
		 * Start as "" so the getters never return null before parsing.
		 */
		private String fuguChannelId = "", fuguChannelName = "";
		private final ArrayList<String> fuguTags = new ArrayList<>();

		public String getFuguChannelId() {
			return fuguChannelId;
		}

		public String getFuguChannelName() {
			return fuguChannelName;
		}

		public ArrayList<String> getFuguTags() {
			return fuguTags;
		}
	}
}
