package com.mimevo.analytics;

import product.clicklabs.jugnoo.utils.Log;

/**
 * The app's analytics events: what the rider did, as a category, an action and a label.
 *
 * The analytics service the app reported these to is not available here, so this is the app's own
 * event logging: each event is one line of the app's log ({@link Log}) under the tag
 * {@value #TAG}, "category / action / label" with the spaces the callers pad their names with
 * trimmed off.
 */
public class GAUtils {

	public static final String TAG = "Analytics";

	public static void trackEvent(String category, String action, String label) {
		Log.i(TAG, trim(category) + " / " + trim(action) + " / " + trim(label));
	}

	private static String trim(String text) {
		return text == null ? "" : text.trim();
	}
	/** A screen the rider opened. */
	public static void trackScreenView(String screenName) {
		Log.i(TAG, "screen / " + trim(screenName));
	}
}
