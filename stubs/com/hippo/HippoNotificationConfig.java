/*
 * STAND-IN for com.hippo.HippoNotificationConfig of the Hippo chat SDK (not served by Maven
 * Central). A chat notification is not acted on: its data is kept (and written to the log) and no
 * chat screen is opened.
 */
package com.hippo;

import android.content.Context;
import android.util.Log;

public class HippoNotificationConfig {

	/** The notification data last handed over; the stand-in does not read it. */
	private static Object notificationData;

	public static void handleNotificationData(Context context, Object data) {
		notificationData = data;
		Log.i("HippoNotificationConfig", "handleNotificationData: " + notificationData);
	}
}
