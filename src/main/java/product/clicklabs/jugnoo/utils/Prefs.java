/*
 * Reads and writes typed values under string keys in one private SharedPreferences file. with()
 * builds a new wrapper on each call, but all wrappers share that one file. A getter returns its
 * default when the key is absent. Each save or remove uses apply(), so a read straight after it
 * already sees the change.
 */
package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, one SharedPreferences file: {@code Prefs.with(context).getString(..)}.
 */
public class Prefs {

	private static final String FILE_NAME = "app_prefs";

	private final SharedPreferences preferences;

	private Prefs(Context context) {
		// The application context is used so that a wrapper made from an activity does not keep
		// that activity alive.
		preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static Prefs with(Context context) {
		return new Prefs(context);
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void save(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void save(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public void save(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}

	// The typed getters and savers the home screen uses

	public long getLong(String key, long defaultValue) {
		// As with the other getters, a key stored under another type (an int read as a long, say)
		// makes SharedPreferences throw ClassCastException.
		return preferences.getLong(key, defaultValue);
	}

	public float getFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void saveLong(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	public void saveFloat(String key, float value) {
		preferences.edit().putFloat(key, value).apply();
	}
}
