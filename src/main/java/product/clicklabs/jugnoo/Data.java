package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.mimevo.retrofit.model.PlaceOrderResponse;

import java.util.HashMap;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PayData;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.ServiceData;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The session held in memory: filled by the sign-in, emptied on logout.
 */
public class Data {

	/**
	 * Both are null before sign-in and after logout.
	 */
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

	/** The data of the feed and pros services, each once it is opened; null before. */
	private static ServiceData feedData, prosData;
	/** The rider's details for a support chat, as FuguHelper puts them in. */
	private static final HashMap<String, String> chatUserData = new HashMap<>();
	/** A chat notification waiting for the home screen to hand it to the chat; null for none. */
	private static Object hippoNotificationData;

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

	public static ServiceData getFeedData() {
		return feedData;
	}

	public static ServiceData getProsData() {
		return prosData;
	}

	public static HashMap<String, String> getChatUserData() {
		return chatUserData;
	}

	public static Object getHippoNotificationData() {
		return hippoNotificationData;
	}

	public static void setHippoNotificationData(Object hippoNotificationData) {
		Data.hippoNotificationData = hippoNotificationData;
	}

	/** Whether the rider's drawer menu (find_a_driver's, for the city) has the item of this tag. */
	public static boolean isMenuTagEnabled(MenuInfoTags tag) {
		// This is false with no session. contains goes by MenuInfo's equals, so an item is found
		// only if equals matches on the tag.
		return userData != null && userData.getMenuInfoList().contains(new MenuInfo(tag.getTag()));
	}

	/** Support is given in a chat: the menu has the chat support item. */
	public static boolean isChatSupportEnabled() {
		return isMenuTagEnabled(MenuInfoTags.FUGU_SUPPORT);
	}

	/** Support is given through tickets (an issue raised from the support screen): the menu has that item. */
	public static boolean isTicketSupportEnabled(Context context) {
		return isMenuTagEnabled(MenuInfoTags.TICKET_SUPPORT);
	}

	/**
	 * Only what is set here is emptied. Feed, pros and pay data and the positions stay. The five
	 * delivery services' objects are kept, with their coupons dropped.
	 */
	public static void clearDataOnLogout() {
		userData = null;
		autoData = null;
		pickupLatLng = null;
		chatUserData.clear();
		// These five are never null: they are final and created with the class.
		for (ServiceData serviceData : new ServiceData[]{freshData, mealsData, groceryData, menusData, deliveryCustomerData}) {
			serviceData.setPromoCoupons(null);
		}
		pendingAddress = null;
	}

	/** Also forgets the stored access token, so the next start signs in anew. */
	public static void clearDataOnLogout(Context context) {
		clearDataOnLogout();
		// Memory is cleared first, then the stored token.
		AccessTokenGenerator.clearAccessToken(context);
	}

	/** The delivery service (app type: 1 fresh, 2 meals, 3 grocery, 4 menus, 8 delivery) opened when none was chosen. */
	public static int defaultAppType = 1;

	/** The data of the delivery services, held while the app runs. */
	private static final ServiceData freshData = new ServiceData(), mealsData = new ServiceData(),
			groceryData = new ServiceData(), menusData = new ServiceData(), deliveryCustomerData = new ServiceData();
	private static PayData payData;
	private static SearchResult pendingAddress;

	public static ServiceData getFreshData() {
		return freshData;
	}

	public static ServiceData getMealsData() {
		return mealsData;
	}

	public static ServiceData getGroceryData() {
		return groceryData;
	}

	public static ServiceData getMenusData() {
		return menusData;
	}

	public static ServiceData getDeliveryCustomerData() {
		return deliveryCustomerData;
	}

	/** The data of the service of an app type; null for a type that is none of them. */
	public static ServiceData getDataForApp(int appType) {
		// The numbers match defaultAppType's; 5 to 7 and every other value give null.
		switch (appType) {
			case 1:
				return freshData;
			case 2:
				return mealsData;
			case 3:
				return groceryData;
			case 4:
				return menusData;
			case 8:
				return deliveryCustomerData;
			default:
				return null;
		}
	}

	/** The rider's pay account; null while the pay service is not set up. */
	public static PayData getPayData() {
		return payData;
	}

	/** An address the rider added elsewhere, for the next checkout to take; null for none. */
	public static SearchResult getPendingAddress() {
		return pendingAddress;
	}

	public static void setPendingAddress(SearchResult searchResult) {
		pendingAddress = searchResult;
	}

	/**
	 * Keeps an order of an app type whose payment (ICICI UPI) is under way, on the device, so that
	 * the checkout takes it up again when it is opened anew.
	 */
	public static void savePlaceOrderResponse(PlaceOrderResponse placeOrderResponse, int appType) {
		// The app type is part of the key, so a pending order of one service does not overwrite
		// another's.
		Prefs.with(MyApplication.getInstance()).save("pending_place_order_" + appType,
				new Gson().toJson(placeOrderResponse));
	}

	/** The order of the app type whose payment is under way; null for none. */
	public static PlaceOrderResponse getPendingPlaceOrderResponse(int appType) {
		String json = Prefs.with(MyApplication.getInstance()).getString("pending_place_order_" + appType, "");
		// An empty string means no order is stored.
		return json.isEmpty() ? null : new Gson().fromJson(json, PlaceOrderResponse.class);
	}

	/** The payment under way of the app type's order has ended. */
	public static void resetCheckoutState(int appType) {
		// After the key is removed, getPendingPlaceOrderResponse gives null for this type.
		Prefs.with(MyApplication.getInstance()).remove("pending_place_order_" + appType);
	}
}
