package product.clicklabs.jugnoo.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The language the rider reads the app in.
 */
public class LocaleHelper {

	private static final String KEY_LANGUAGE = "selected_language";

	/** The language code chosen in the app, else the device's. */
	public static String getLanguage(Context context) {
		// Until a language is saved, the device's language is read on each call, so it follows the
		// device.
		return Prefs.with(context).getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
	}
}
