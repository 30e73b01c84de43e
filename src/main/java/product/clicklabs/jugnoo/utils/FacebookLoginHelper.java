package product.clicklabs.jugnoo.utils;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

/**
 * The rider's Facebook sign-in as the app keeps it: the Facebook SDK's current access token and
 * profile.
 */
public class FacebookLoginHelper {

	/** Forgets the Facebook sign-in, as the rider signs out of the app. */
	public static void logout() {
		// Before the SDK is set up there is no sign-in to forget, and the SDK is left untouched.
		if (FacebookSdk.isInitialized()) {
			AccessToken.setCurrentAccessToken(null);
			Profile.setCurrentProfile(null);
		}
	}

	/**
	 * For a screen that goes away. The helper holds nothing of a screen (the sign-in lives in the
	 * SDK), so there is nothing to let go of.
	 */
	public static void release() {
	}
}
