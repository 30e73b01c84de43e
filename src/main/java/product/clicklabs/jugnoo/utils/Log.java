/*
 * Each of the four methods hands its tag and message to the android.util.Log method of the same
 * name and level.
 */
package product.clicklabs.jugnoo.utils;

/**
 * The app's log: Android's log under the caller's tag.
 */
public class Log {

	public static void d(String tag, String message) {
		// String.valueOf turns a null message into the text "null", so that text is logged instead
		// of passing null on.
		android.util.Log.d(tag, String.valueOf(message));
	}

	public static void i(String tag, String message) {
		android.util.Log.i(tag, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, String.valueOf(message));
	}

	public static void v(String tag, String message) {
		android.util.Log.v(tag, String.valueOf(message));
	}
}
