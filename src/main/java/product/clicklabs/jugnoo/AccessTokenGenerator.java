package product.clicklabs.jugnoo;

import android.content.Context;
import android.util.Pair;

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Keeps the access token of the signed-in account on the device, beside the phone number it was
 * issued for, so that the next start signs in with it.
 */
public class AccessTokenGenerator {

	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_PHONE_NO = "access_token_phone_no";

	/**
	 * The stored access token and phone number; both empty when none is stored.
	 */
	public static Pair<String, String> getAccessTokenPair(Context context) {
		// Each value is "" when not stored, so callers test for empty, not null.
		return new Pair<>(Prefs.with(context).getString(KEY_ACCESS_TOKEN, ""),
				Prefs.with(context).getString(KEY_PHONE_NO, ""));
	}

	public static void saveAccessToken(Context context, String accessToken, String phoneNo) {
		// The token and its phone number are saved together and removed together, as a pair.
		Prefs.with(context).save(KEY_ACCESS_TOKEN, accessToken);
		Prefs.with(context).save(KEY_PHONE_NO, phoneNo);
	}

	public static void clearAccessToken(Context context) {
		Prefs.with(context).remove(KEY_ACCESS_TOKEN);
		Prefs.with(context).remove(KEY_PHONE_NO);
	}
}
