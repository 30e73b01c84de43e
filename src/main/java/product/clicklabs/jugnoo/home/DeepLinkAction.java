/*
 * Turns an app-link index, compared against AppLinkIndex ordinals, into the screen it should open.
 * Most indexes go through MenuAdapter.onMenuItemClick with the matching MenuInfoTags tag, just as
 * if that menu item had been tapped. A few start an activity directly, and CHAT_PAGE opens chat on
 * HomeActivity. Most service pages open only when their per-service flag is 1 or
 * hasAllServicesEnabled() is true. openPendingDeepLink consumes the index stored in
 * Data.deepLinkIndex.
 */
package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JugnooStarSubscribedActivity;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;

import production.movex.customer.R;

public class DeepLinkAction {

	/**
	 * Opens the chat only on HomeActivity; any other activity type is
	 * ignored.
	 */
	public static void openChatIfHome(final Activity activity) {
		if (activity instanceof HomeActivity) {
			((HomeActivity) activity).openChat();
		}
	}

	/**
	 * The reset to -1 always runs, because handleDeepLink catches its own exceptions. So a stored
	 * link is consumed once, even when routing it failed.
	 */
	public static void openPendingDeepLink(Activity activity, LatLng centre){
		handleDeepLink(activity, centre, Data.deepLinkIndex);
		Data.deepLinkIndex = -1;
	}

	/**
	 * The branches compare appLinkIndex against one ordinal after another. An index that matches
	 * none of them, and REINVITE_USERS, does nothing. Any exception is printed and swallowed, such
	 * as a NullPointerException when Data.userData is null on a gated branch.
	 */
	public static void handleDeepLink(Activity activity, LatLng centre, int appLinkIndex){
		try {
			if (AppLinkIndex.INVITE_AND_EARN.getOrdinal() == appLinkIndex) {
				MenuAdapter.onMenuItemClick(MenuInfoTags.FREE_RIDES.getTag(), 0, 0, activity, centre);
			} else if(AppLinkIndex.JUGNOO_CASH.getOrdinal() == appLinkIndex) {
				MenuAdapter.onMenuItemClick(MenuInfoTags.WALLET.getTag(), 0, 0, activity, centre);
			} else if(AppLinkIndex.PROMOTIONS.getOrdinal() == appLinkIndex) {
				MenuAdapter.onMenuItemClick(MenuInfoTags.OFFERS.getTag(), 0, 0, activity, centre);
			} else if(AppLinkIndex.RIDE_HISTORY.getOrdinal() == appLinkIndex) {
				// History is the only menu route that passes real values in the two int slots: the
				// order id and product type stored with the deep link. Every other route passes 0,
				// 0.
				MenuAdapter.onMenuItemClick(MenuInfoTags.HISTORY.getTag(), Data.deepLinkOrderId, Data.deepLinkProductType, activity, centre);
			} else if (AppLinkIndex.SUPPORT.getOrdinal() == appLinkIndex) {
				MenuAdapter.onMenuItemClick(MenuInfoTags.SUPPORT.getTag(), 0, 0, activity, centre);
			} else if (AppLinkIndex.ABOUT.getOrdinal() == appLinkIndex) {
				MenuAdapter.onMenuItemClick(MenuInfoTags.ABOUT.getTag(), 0, 0, activity, centre);
			} else if (AppLinkIndex.ACCOUNT.getOrdinal() == appLinkIndex) {
				// Account skips onMenuItemClick and uses its own MenuAdapter entry point.
				MenuAdapter.openAccount(activity);
			} else if (AppLinkIndex.NOTIFICATION_CENTER.getOrdinal() == appLinkIndex){
				MenuAdapter.onMenuItemClick(MenuInfoTags.INBOX.getTag(), 0, 0, activity, centre);
			} else if(AppLinkIndex.GAME_PAGE.getOrdinal() == appLinkIndex){
				MenuAdapter.onMenuItemClick(MenuInfoTags.GAME.getTag(), 0, 0, activity, centre);
			} else if(AppLinkIndex.FRESH_PAGE.getOrdinal() == appLinkIndex){
				// The page opens only when the service flag is exactly 1 or all services are
				// enabled. Otherwise the link is dropped silently. For example, getFreshEnabled()
				// returning 0 while hasAllServicesEnabled() is false opens nothing.
				if (Data.userData.getFreshEnabled() == 1 || Data.userData.hasAllServicesEnabled()) {
					MenuAdapter.onMenuItemClick(MenuInfoTags.FRESH.getTag(), 0, 0, activity, centre);
				}
			} else if(AppLinkIndex.MEAL_PAGE.getOrdinal() == appLinkIndex){
				if (Data.userData.getMealsEnabled() == 1 || Data.userData.hasAllServicesEnabled()) {
					MenuAdapter.onMenuItemClick(MenuInfoTags.MEALS.getTag(), 0, 0, activity, centre);
				}
			} else if(AppLinkIndex.DELIVERY_PAGE.getOrdinal() == appLinkIndex){
				if (Data.userData.getDeliveryEnabled() == 1 || Data.userData.hasAllServicesEnabled()) {
					MenuAdapter.onMenuItemClick(MenuInfoTags.DELIVERY.getTag(), 0, 0, activity, centre);
				}
			} else if(AppLinkIndex.AUTO_PAGE.getOrdinal() == appLinkIndex){
				MenuAdapter.onMenuItemClick(MenuInfoTags.GET_A_RIDE.getTag(), 0, 0, activity, centre);
			} else if(AppLinkIndex.GROCERY_PAGE.getOrdinal() == appLinkIndex){
				if (Data.userData.getGroceryEnabled() == 1 || Data.userData.hasAllServicesEnabled()) {
					MenuAdapter.onMenuItemClick(MenuInfoTags.GROCERY.getTag(), 0, 0, activity, centre);
				}
			} else if(AppLinkIndex.CHAT_PAGE.getOrdinal() == appLinkIndex){
				// Chat opens only when a driver is assigned and that driver's chat flag is 1. The
				// null test short-circuits, so getChatEnabled is never called on a null driver.
				if (!(Data.autoData.getAssignedDriverInfo() == null || Data.autoData.getAssignedDriverInfo().getChatEnabled() != 1)) {
					openChatIfHome(activity);
				}
			} else if(AppLinkIndex.MENUS_PAGE.getOrdinal() == appLinkIndex){
				if (Data.userData.getMenusEnabled() == 1 || Data.userData.hasAllServicesEnabled()) {
					MenuAdapter.onMenuItemClick(MenuInfoTags.MENUS.getTag(), 0, 0, activity, centre);
				}
			} else if(AppLinkIndex.DELIVERY_CUSTOMER_PAGE.getOrdinal() == appLinkIndex){
				if (Data.userData.getDeliveryCustomerEnabled() == 1 || Data.userData.hasAllServicesEnabled()) {
					MenuAdapter.onMenuItemClick(MenuInfoTags.DELIVERY_CUSTOMER.getTag(), 0, 0, activity, centre);
				}
			} else if(AppLinkIndex.PAY_PAGE.getOrdinal() == appLinkIndex){
				// Pay is gated by its own flag alone, without the all-services fallback that the
				// other gated pages use.
				if (Data.userData.getPayEnabled() == 1) {
					MenuAdapter.onMenuItemClick(MenuInfoTags.PAY.getTag(), 0, 0, activity, centre);
				}
			} else if(AppLinkIndex.JUGNOO_STAR.getOrdinal() == appLinkIndex) {
				// JUGNOO_STAR starts the subscribed screen directly.
				// SUBSCRIPTION_PLAN_OPTION_SCREEN instead goes through the menu with the
				// JUGNOO_STAR tag.
				activity.startActivity(new Intent(activity, JugnooStarSubscribedActivity.class));
				activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			} else if(AppLinkIndex.SUBSCRIPTION_PLAN_OPTION_SCREEN.getOrdinal() == appLinkIndex) {
				MenuAdapter.onMenuItemClick(MenuInfoTags.JUGNOO_STAR.getTag(), 0, 0, activity, centre);
			} else if(AppLinkIndex.WALLET_TRANSACTIONS.getOrdinal() == appLinkIndex) {
				Intent intent = new Intent();
				intent.setClass(activity, PaymentActivity.class);
				// PaymentActivity is started on the wallet path with wallet_transactions set to 1.
				// It uses the same right_in/right_out slide as the star screen.
				intent.putExtra("paymentActivityPath", PaymentActivityPath.WALLET.getOrdinal());
				intent.putExtra("wallet_transactions", 1);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			} else if(AppLinkIndex.FEED_PAGE.getOrdinal() == appLinkIndex) {
				if (Data.userData.getFeedEnabled() == 1 || Data.userData.hasAllServicesEnabled()) {
					MenuAdapter.onMenuItemClick(MenuInfoTags.FEED.getTag(), 0, 0, activity, centre);
				}
			} else if(AppLinkIndex.PROS_PAGE.getOrdinal() == appLinkIndex){
				if (Data.userData.getProsEnabled() == 1 || Data.userData.hasAllServicesEnabled()) {
					MenuAdapter.onMenuItemClick(MenuInfoTags.PROS.getTag(), 0, 0, activity, centre);
				}
			} else if(AppLinkIndex.FUGU_SUPPORT.getOrdinal() == appLinkIndex){
				MenuAdapter.onMenuItemClick(MenuInfoTags.FUGU_SUPPORT.getTag(), 0, 0, activity, centre);
			} else if(AppLinkIndex.TICKET_SUPPORT.getOrdinal() == appLinkIndex){
				MenuAdapter.onMenuItemClick(MenuInfoTags.TICKET_SUPPORT.getTag(), 0, 0, activity, centre);
			} else if(AppLinkIndex.REINVITE_USERS.getOrdinal() == appLinkIndex){

			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

}
