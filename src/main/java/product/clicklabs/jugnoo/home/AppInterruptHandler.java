package product.clicklabs.jugnoo.home;

import com.mimevo.retrofit.model.PlaceOrderResponse;

import org.json.JSONObject;

import product.clicklabs.jugnoo.promotion.models.Promo;

/**
 * The home screen as pushes and other screens reach it ({@code HomeActivity.appInterruptHandler}).
 * Calls may come from any thread.
 */
public interface AppInterruptHandler {

	/** Fares may have changed: estimate again. */
	void onFareRefresh();

	/** A server answer for the current request, e.g. no driver took a bid ride. */
	void onJsonReceived(JSONObject jObject);

	/** The ride of engagement {@code engagementId} ended; its summary is shown with the promo applied. */
	void onPromoReceived(String engagementId, Promo promo);

	/** Another screen let go of the home screen: menu and drawer come back. */
	void onInterrupt();

	/** Save the pickup ({@code true}) or the drop as a place. */
	void openSavePlace(boolean pickup);

	/** Another screen took over the home screen: menu and drawer are locked. */
	void onInterruptHandled();

	void onDriverArrived(String message);

	void onRideStarted(int startAction, String message, PlaceOrderResponse.ReferralPopupContent referralPopupContent);

	/** The driver added cash to the rider's wallet: the new balance and the driver's message. */
	void onCashAdded(double balance, String textMsg);

	/** A driver accepted the request of session {@code object.session_id}. */
	void onRideAccepted(JSONObject object);

	/** No driver took the request. */
	void onRequestFailed(String message, int errorCode);

	/** The screen should be refreshed now, or on resume if it is busy. */
	void onRefreshRequired();

	/** Who the ride is shared with: {@code message} and {@code user_names}. */
	void onSharingInfoReceived(JSONObject jSharingInfo);

	void onRideCancelled(boolean isInitial);

	void onRideStateRefresh();

	void onRetry();

	void onRetryRequested();

	void onDismissed();

	void refreshPanel();

	void resetPanel();

	void showErrorMessage(String message);

	void setDropAddress(String address);

	/**
	 * Shows the ride of the answer {@code jObj} (its session, driver and details) as the server's
	 * {@code flagResponse} tells: accepted, the driver arrived, or started.
	 */
	void handleRideAcceptedResponse(JSONObject jObj, int flagResponse);

	/** The request or ride is gone: back to the initial screen. */
	void resetHomeState();
}
