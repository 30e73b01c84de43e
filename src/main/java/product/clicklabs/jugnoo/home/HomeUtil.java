package product.clicklabs.jugnoo.home;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.Map;

import product.clicklabs.jugnoo.MyApplication;

/**
 * Helpers of the home screen.
 */
public class HomeUtil {

	/** The device type the server knows this app by. */
	private static final String DEVICE_TYPE_ANDROID = "0";

	/**
	 * How the saved addresses show on the map at the current zoom.
	 */
	public enum SavedAddressState {
		BLANK,
		MARKER,
		MARKER_WITH_TEXT
	}

	/**
	 * Adds what the server wants with every call besides the call's own values: the device type,
	 * the app's version and the language the rider reads.
	 */
	public static void addDefaultParams(Map<String, String> params) {
		Context context = MyApplication.getInstance();
		params.put("device_type", DEVICE_TYPE_ANDROID);
		try {
			params.put("app_version", String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("locale", Locale.getDefault().getLanguage());
	}
}
