package product.clicklabs.jugnoo.config;

import android.content.Context;

import product.clicklabs.jugnoo.utils.Prefs;
import production.movex.customer.R;

/**
 * Settings of the app: the server it talks to and the client id it names itself by.
 */
public class Config {

	/**
	 * The API server's address, a setting: the system property "server.url", else the server on
	 * this machine (the stand-in of stubs/apiserver listens there by default).
	 */
	public static String getServerUrl() {
		// Read on every call, so a property set after start takes effect on the next call. The
		// default has no trailing slash because getChatUrl appends "/chat" to it.
		return System.getProperty("server.url", "http://127.0.0.1:8090");
	}

	/**
	 * The client id of the rides app, sent with the sign-in and used as the default opened client.
	 */
	public static String getAutosClientId() {
		return "rides";
	}

	/**
	 * The client ids of the other services of the app, by which a saved last-opened client or a
	 * deep link names the service to open.
	 */
	public static String getFreshClientId() {
		return "fresh";
	}

	public static String getMealsClientId() {
		return "meals";
	}

	public static String getGroceryClientId() {
		return "grocery";
	}

	public static String getMenusClientId() {
		return "menus";
	}

	public static String getDeliveryClientId() {
		return "delivery";
	}

	public static String getDeliveryCustomerClientId() {
		return "delivery_customer";
	}

	public static String getPayClientId() {
		return "pay";
	}

	public static String getFeedClientId() {
		return "feed";
	}

	public static String getProsClientId() {
		return "pros";
	}

	/**
	 * The address of the rides API server (the server the app talks to).
	 */
	public static String getAutosServerUrl() {
		// Rides use the same address as every other call, so "server.url" moves both.
		return getServerUrl();
	}

	/**
	 * The support phone number, a setting: the string resource support_number.
	 */
	public static String getSupportNumber(Context context) {
		return context.getString(R.string.support_number);
	}

	/**
	 * The address of Google's maps web services (place search, geocoding), a setting: the system
	 * property "google.apis.url", else the API server's address (its stand-in answers them too).
	 */
	public static String getGoogleApisUrl() {
		// The default follows getServerUrl at call time, so without "google.apis.url" this moves
		// with "server.url".
		return System.getProperty("google.apis.url", getServerUrl());
	}

	/**
	 * The address of the jungle maps service, which answers in the same form as Google's, a
	 * setting: the system property "jungle.apis.url", else the API server's address.
	 */
	public static String getJungleApisUrl() {
		return System.getProperty("jungle.apis.url", getServerUrl());
	}
	/** The client id of the service the rider opened last (saved by the app switcher); rides by default. */
	public static String getLastOpenedClientId(Context context) {
		// Renaming this key finds nothing on existing installs, which then open rides.
		return Prefs.with(context).getString("last_opened_client_id", getAutosClientId());
	}

	/**
	 * The page of the chat with the delivery services' support, a setting: the system property
	 * "chat.url", else the API server's /chat.
	 */
	public static String getChatUrl() {
		// A "server.url" ending in "/" would give "//chat" here.
		return System.getProperty("chat.url", getServerUrl() + "/chat");
	}
}
