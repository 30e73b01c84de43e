package product.clicklabs.jugnoo.datastructure;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.models.PaymentInfo;
import production.movex.customer.R;

import product.clicklabs.jugnoo.home.models.MenuInfo;

/**
 * The signed-in user, as the sign-in answer describes them.
 */
public class UserData {

	public String accessToken;
	public String userId;
	public String userIdentifier;
	public String phoneNo;
	/** The city the rider's pickup is in, as find_a_driver last told; 0 before it has. */
	private int currentCity;

	public UserData(String accessToken, String userId, String userIdentifier, String phoneNo) {
		this.accessToken = accessToken;
		this.userId = userId;
		this.userIdentifier = userIdentifier;
		this.phoneNo = phoneNo;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getUserId() {
		return userId;
	}

	public int getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(int currentCity) {
		this.currentCity = currentCity;
	}

	/** The places the user saved (home, work and others), as fetch_user_address last told. */
	private final ArrayList<SearchResult> searchResults = new ArrayList<>();

	public ArrayList<SearchResult> getSearchResults() {
		return searchResults;
	}

	/** The balances of the rider's wallets: the app's own cash and the linked ones, as fetch_wallet_balance last told. */
	private double jugnooBalance, paytmBalance, mobikwikBalance, freeChargeBalance;

	public double getJugnooBalance() {
		return jugnooBalance;
	}

	public void setJugnooBalance(double jugnooBalance) {
		this.jugnooBalance = jugnooBalance;
	}

	public double getPaytmBalance() {
		return paytmBalance;
	}

	public void setPaytmBalance(double paytmBalance) {
		this.paytmBalance = paytmBalance;
	}

	public double getMobikwikBalance() {
		return mobikwikBalance;
	}

	public void setMobikwikBalance(double mobikwikBalance) {
		this.mobikwikBalance = mobikwikBalance;
	}

	public double getFreeChargeBalance() {
		return freeChargeBalance;
	}

	public void setFreeChargeBalance(double freeChargeBalance) {
		this.freeChargeBalance = freeChargeBalance;
	}

	/** The name the rider gave, shown at the top of the drawer; "" when none was given. */
	public String userName = "";

	/** The drawer's items for the rider's city, as find_a_driver last told. */
	private ArrayList<MenuInfo> menuInfoList = new ArrayList<>();

	public ArrayList<MenuInfo> getMenuInfoList() {
		return menuInfoList;
	}

	public void setMenuInfoList(ArrayList<MenuInfo> menuInfoList) {
		this.menuInfoList = menuInfoList;
	}

	/** The other services the user can open (1 = yes), as sign-in tells; the home screen's FAB menu lists them. */
	private int mealsEnabled, deliveryEnabled, groceryEnabled, menusEnabled, payEnabled, feedEnabled, prosEnabled;

	public int getMealsEnabled() {
		return mealsEnabled;
	}

	public void setMealsEnabled(int mealsEnabled) {
		this.mealsEnabled = mealsEnabled;
	}

	public int getDeliveryEnabled() {
		return deliveryEnabled;
	}

	public void setDeliveryEnabled(int deliveryEnabled) {
		this.deliveryEnabled = deliveryEnabled;
	}

	public int getGroceryEnabled() {
		return groceryEnabled;
	}

	public void setGroceryEnabled(int groceryEnabled) {
		this.groceryEnabled = groceryEnabled;
	}

	public int getMenusEnabled() {
		return menusEnabled;
	}

	public void setMenusEnabled(int menusEnabled) {
		this.menusEnabled = menusEnabled;
	}

	public int getPayEnabled() {
		return payEnabled;
	}

	public void setPayEnabled(int payEnabled) {
		this.payEnabled = payEnabled;
	}

	public int getFeedEnabled() {
		return feedEnabled;
	}

	public void setFeedEnabled(int feedEnabled) {
		this.feedEnabled = feedEnabled;
	}

	public int getProsEnabled() {
		return prosEnabled;
	}

	public void setProsEnabled(int prosEnabled) {
		this.prosEnabled = prosEnabled;
	}

	/** Whether the rider linked the wallets (1 = yes), as sign-in tells. */
	private int paytmEnabled, mobikwikEnabled, freeChargeEnabled;
	/** 1: the checkout is confirmed by sliding rather than by a button. */
	private int checkoutSliderEnabled;
	/** 1: the delivery services offer their subscription; the rider's subscription, when active. */
	private int showSubscriptions, subscriptionActive;
	private SubscriptionData subscriptionData = new SubscriptionData();
	private PaymentInfo paymentInfo = new PaymentInfo();

	public int getPaytmEnabled() {
		return paytmEnabled;
	}

	public int getMobikwikEnabled() {
		return mobikwikEnabled;
	}

	public int getFreeChargeEnabled() {
		return freeChargeEnabled;
	}

	public String getPaytmBalanceStr() {
		return Utils.getMoneyDecimalFormat().format(paytmBalance);
	}

	public String getMobikwikBalanceStr() {
		return Utils.getMoneyDecimalFormat().format(mobikwikBalance);
	}

	public String getFreeChargeBalanceStr() {
		return Utils.getMoneyDecimalFormat().format(freeChargeBalance);
	}

	/** A balance below zero shows red. */
	public int getPaytmBalanceColor(Context context) {
		return balanceColor(context, paytmBalance);
	}

	public int getMobikwikBalanceColor(Context context) {
		return balanceColor(context, mobikwikBalance);
	}

	public int getFreeChargeBalanceColor(Context context) {
		return balanceColor(context, freeChargeBalance);
	}

	private static int balanceColor(Context context, double balance) {
		return ContextCompat.getColor(context, balance < 0 ? R.color.red_alert_no_address : R.color.text_color);
	}

	public int getCheckoutSliderEnabled() {
		return checkoutSliderEnabled;
	}

	public int getShowSubscriptions() {
		return showSubscriptions;
	}

	public boolean isSubscriptionActive() {
		return subscriptionActive == 1;
	}

	public SubscriptionData getSubscriptionData() {
		return subscriptionData;
	}

	public PaymentInfo getPaymentInfo() {
		return paymentInfo;
	}

	/**
	 * The offers of a delivery service, as its last checkout listed them: a copy, of the valid
	 * ones only when asked; empty before any checkout.
	 */
	public ArrayList<PromoCoupon> getCoupons(ProductType productType, Context context, boolean validOnly) {
		ServiceData serviceData = productType == ProductType.MEALS ? Data.getMealsData()
				: productType == ProductType.GROCERY ? Data.getGroceryData()
				: productType == ProductType.MENUS ? Data.getMenusData()
				: productType == ProductType.DELIVERY_CUSTOMER ? Data.getDeliveryCustomerData() : Data.getFreshData();
		ArrayList<PromoCoupon> coupons = new ArrayList<>();
		if (serviceData.getPromoCoupons() != null) {
			for (PromoCoupon coupon : serviceData.getPromoCoupons()) {
				if (!validOnly || coupon.getIsValid() == 1) {
					coupons.add(coupon);
				}
			}
		}
		return coupons;
	}
}
