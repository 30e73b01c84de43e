/*
 * STAND-IN for com.hippo.HippoConfig of the Hippo chat SDK (not served by Maven Central). The chat
 * service is not rebuilt: opening a chat records the request (kept, and written to the log) and
 * opens no screen and reaches no server.
 */
package com.hippo;

import android.app.Activity;
import android.util.Log;

public class HippoConfig {

	private static final String TAG = "HippoConfig";
	private static final HippoConfig INSTANCE = new HippoConfig();

	private ChatByUniqueIdAttributes openedChat;
	/** The user data the chat was last opened with; the stand-in does not read it. */
	private Object userData;

	private HippoConfig() {
	}

	public static HippoConfig getInstance() {
		return INSTANCE;
	}

	public void openChat(ChatByUniqueIdAttributes attributes) {
		openedChat = attributes;
		Log.i(TAG, "openChat: " + openedChat);
	}

	public void openChatWithUserData(Activity activity, Object userData) {
		this.userData = userData;
		Log.i(TAG, "openChatWithUserData from " + activity.getClass().getSimpleName() + ": " + this.userData);
	}
}
