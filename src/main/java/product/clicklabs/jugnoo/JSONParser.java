package product.clicklabs.jugnoo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.UserData;

/**
 * Reads the server's JSON answers into the app's data.
 */
public class JSONParser {

	/**
	 * The text the server gave with an answer: its "message", else its "error", else "".
	 */
	public static String getServerMessage(JSONObject jObj) {
		String message = jObj.optString("message", "");
		return message.isEmpty() ? jObj.optString("error", "") : message;
	}

	/**
	 * Reads a sign-in answer into {@link Data#userData}, {@link Data#autoData} and the wallet's payment
	 * modes, and stores the access token it carries for the next start.
	 */
	public static void parseAccessTokenLoginData(Context context, JSONObject jObj) throws JSONException {
		JSONObject user = jObj.getJSONObject("user_data");
		Data.userData = new UserData(user.getString("access_token"), user.getString("user_id"),
				user.optString("user_identifier", ""), user.optString("phone_no", ""));
		Data.userData.parseUserData(user, true);
		JSONObject autos = jObj.getJSONObject("autos");
		Data.autoData = new AutoData(autos.optString("currency", ""), autos.optString("distance_unit", ""));
		MyApplication.getInstance().getWalletCore().parsePaymentModeConfigDatas(user);
		AccessTokenGenerator.saveAccessToken(context, Data.userData.accessToken, Data.userData.phoneNo);
	}
}
