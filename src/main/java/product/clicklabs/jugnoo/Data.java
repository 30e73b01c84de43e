package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.UserData;

/**
 * The session held in memory: filled by the sign-in, emptied on logout.
 */
public class Data {

	public static UserData userData;
	public static AutoData autoData;

	/** The rider's last known position, and the one the sign-in was made from. */
	public static double latitude, longitude;
	public static double loginLatitude, loginLongitude;
	/** Set when the map should open on the default view rather than on the rider's position. */
	public static boolean useDefaultLocation;

	/** A deep link waiting to be opened (an AppLinkIndex ordinal, -1 for none), with its order. */
	public static int deepLinkIndex = -1;
	public static int deepLinkOrderId;
	public static int deepLinkProductType;
	/** A pickup a deep link asks for: 1 while one is waiting, with its position. */
	public static int deepLinkPickup = -1;
	public static double deepLinkPickupLatitude, deepLinkPickupLongitude;

	/** An activity to open over the home screen, by its class name under the package; "" for none. */
	public static String launchActivityName = "";
	/** The class name of the activity in front. */
	public static String currentActivity;
	/** 1 while a ride request is to be made once the home screen is up. */
	public static int rideRequestFlag;
	/** Set when the pickup must be confirmed by the rider before a request. */
	public static boolean pendingPickupConfirmation;

	private static LatLng pickupLatLng;
	private static boolean feedbackPending;

	/** The view of the whole country the map opens on while no position is known. */
	public static LatLng getDefaultLatLng() {
		return new LatLng(22.971723, 78.754263);
	}

	/** The pickup the rider chose, ahead of the map's centre; null while none is chosen. */
	public static LatLng getSelectedLatLng() {
		return pickupLatLng;
	}

	public static void setPickupLatLng(LatLng latLng) {
		pickupLatLng = latLng;
	}

	/** Whether the last ride still waits for the rider's feedback. */
	public static void setFeedbackPending(boolean pending) {
		feedbackPending = pending;
	}

	/** Notes the activity coming to the front. */
	public static void refreshActivityState(Activity activity) {
		currentActivity = activity.getClass().getName();
	}

	public static void clearDataOnLogout() {
		userData = null;
		autoData = null;
		pickupLatLng = null;
	}

	/** Also forgets the stored access token, so the next start signs in anew. */
	public static void clearDataOnLogout(Context context) {
		clearDataOnLogout();
		AccessTokenGenerator.clearAccessToken(context);
	}
}
