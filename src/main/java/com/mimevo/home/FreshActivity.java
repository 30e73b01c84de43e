package com.mimevo.home;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The screen of the delivery services (fresh, meals, menus, delivery), opened by the AppSwitcher
 * with the service's client id and the place to deliver to (KEY_CLIENT_ID, KEY_LAT_LNG). The
 * service's items and checkout are not in it yet.
 */
public class FreshActivity extends AppCompatActivity {

	public static final String KEY_CLIENT_ID = "client_id", KEY_LAT_LNG = "lat_lng";
	private static final String KEY_REFRESH_ADDRESS = "fresh_refresh_address";

	/** Whether the delivery address is to be looked up again from the place, the next time the screen is set up. */
	public static void setShouldRefreshAddress(Context context, boolean refresh) {
		Prefs.with(context).saveBoolean(KEY_REFRESH_ADDRESS, refresh);
	}
}
