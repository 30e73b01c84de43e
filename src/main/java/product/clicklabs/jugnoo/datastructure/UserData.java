package product.clicklabs.jugnoo.datastructure;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.retrofit.model.MediaInfo;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.models.PaymentInfo;

/**
 * The signed-in user, as the sign-in answer describes them.
 */
public class UserData {

	/**
	 * Public and set once by the constructor; nothing here changes it.
	 */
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

	/**
	 * The other services the user can open and the home screen's parts (1 = yes), as sign-in
	 * tells: the FAB menu lists the services; a deep link opens a service that is on, or any when
	 * all are on.
	 */
	private int fabEnabled, foodEnabled, shopsEnabled, freshEnabled, mealsEnabled, deliveryEnabled, groceryEnabled,
			menusEnabled, deliveryCustomerEnabled, payEnabled, feedEnabled, prosEnabled, allServicesEnabled,
			serviceProviderAccess;

	/** 1 when the rider is asked to rate the app after a well-rated ride, with these texts. */
	private int customerRateAppFlag;
	private RateAppDialogContent rateAppDialogContent;
	/** The coupons in the rider's account (for rides). */
	private ArrayList<PromoCoupon> coupons = new ArrayList<>();
	/** The people told in an emergency; null when the server sent no list. */
	private ArrayList<EmergencyContact> emergencyContactsList;
	private MediaConfig mediaConfig = new MediaConfig();
	/** A Paytm recharge waiting for the rider's confirmation; null for none. */
	private PaytmRechargeInfo paytmRechargeInfo;
	private CorporateData corporateData = new CorporateData();
	/** The new-user screens to show; null when the server sent none. */
	private SignupTutorial signupTutorial;

	/**
	 * Takes what the server tells of the user from an answer: the sign-in's user data (signIn),
	 * where a value left out means none, or another answer that carries some of it (a ride
	 * summary), which changes only the values it carries.
	 */
	public void parseUserData(JSONObject user, boolean signIn) {
		// On sign-in a missing name becomes "". Other answers change it only when they carry it.
		if (signIn || user.has("user_name")) {
			userName = user.optString("user_name", "");
		}
		// Each flag follows the same rule. For example, "fab_enabled" left out gives 0 on sign-in
		// and keeps the current value otherwise.
		fabEnabled = flag(user, "fab_enabled", fabEnabled, signIn);
		foodEnabled = flag(user, "food_enabled", foodEnabled, signIn);
		shopsEnabled = flag(user, "shops_enabled", shopsEnabled, signIn);
		freshEnabled = flag(user, "fresh_enabled", freshEnabled, signIn);
		mealsEnabled = flag(user, "meals_enabled", mealsEnabled, signIn);
		deliveryEnabled = flag(user, "delivery_enabled", deliveryEnabled, signIn);
		groceryEnabled = flag(user, "grocery_enabled", groceryEnabled, signIn);
		menusEnabled = flag(user, "menus_enabled", menusEnabled, signIn);
		deliveryCustomerEnabled = flag(user, "delivery_customer_enabled", deliveryCustomerEnabled, signIn);
		payEnabled = flag(user, "pay_enabled", payEnabled, signIn);
		feedEnabled = flag(user, "feed_enabled", feedEnabled, signIn);
		prosEnabled = flag(user, "pros_enabled", prosEnabled, signIn);
		allServicesEnabled = flag(user, "all_services_enabled", allServicesEnabled, signIn);
		serviceProviderAccess = flag(user, "service_provider_access", serviceProviderAccess, signIn);
		customerRateAppFlag = flag(user, "customer_rate_app", customerRateAppFlag, signIn);
		// For objects the fallback is the reset value on sign-in (null or a new empty one) and the
		// current one otherwise.
		rateAppDialogContent = read(user, "rate_app_dialog_content", RateAppDialogContent.class, signIn ? null : rateAppDialogContent);
		// The list is parsed as CouponInfo and held as PromoCoupon.
		coupons = read(user, "coupons", new TypeToken<ArrayList<CouponInfo>>() {}.getType(), signIn ? new ArrayList<>() : coupons);
		emergencyContactsList = read(user, "emergency_contacts", new TypeToken<ArrayList<EmergencyContact>>() {}.getType(),
				signIn ? null : emergencyContactsList);
		mediaConfig = read(user, "media_config", MediaConfig.class, signIn ? new MediaConfig() : mediaConfig);
		paytmRechargeInfo = read(user, "paytm_recharge_info", PaytmRechargeInfo.class, signIn ? null : paytmRechargeInfo);
		corporateData = read(user, "corporate_data", CorporateData.class, signIn ? new CorporateData() : corporateData);
		signupTutorial = read(user, "signup_tutorial", SignupTutorial.class, signIn ? null : signupTutorial);
		paytmEnabled = flag(user, "paytm_enabled", paytmEnabled, signIn);
		mobikwikEnabled = flag(user, "mobikwik_enabled", mobikwikEnabled, signIn);
		freeChargeEnabled = flag(user, "freecharge_enabled", freeChargeEnabled, signIn);
		checkoutSliderEnabled = flag(user, "checkout_slider_enabled", checkoutSliderEnabled, signIn);
		showSubscriptions = flag(user, "show_subscriptions", showSubscriptions, signIn);
		subscriptionActive = flag(user, "subscription_active", subscriptionActive, signIn);
		subscriptionData = read(user, "subscription_data", SubscriptionData.class, signIn ? new SubscriptionData() : subscriptionData);
	}

	/**
	 * A key left out, or a value that is not a number, gives the fallback. "1" as text counts as
	 * 1, and 1.9 counts as 1.
	 */
	private static int flag(JSONObject json, String key, int current, boolean signIn) {
		return json.optInt(key, signIn ? 0 : current);
	}

	/** The value under the key as the type, or orElse when the answer has none. */
	private static <T> T read(JSONObject json, String key, Type type, T orElse) {
		// opt returns null only for a missing key. An explicit JSON null is JSONObject.NULL, whose
		// text "null" Gson reads as null, so the field becomes null.
		Object value = json.opt(key);
		// A new Gson is made on every call.
		return value == null ? orElse : new Gson().fromJson(value.toString(), type);
	}

	public int getFabEnabled() {
		return fabEnabled;
	}

	public int getFoodEnabled() {
		return foodEnabled;
	}

	public int getShopsEnabled() {
		return shopsEnabled;
	}

	public int getFreshEnabled() {
		return freshEnabled;
	}

	public int getMealsEnabled() {
		return mealsEnabled;
	}

	public int getDeliveryEnabled() {
		return deliveryEnabled;
	}

	public int getGroceryEnabled() {
		return groceryEnabled;
	}

	public int getMenusEnabled() {
		return menusEnabled;
	}

	public int getDeliveryCustomerEnabled() {
		return deliveryCustomerEnabled;
	}

	public int getPayEnabled() {
		return payEnabled;
	}

	public int getFeedEnabled() {
		return feedEnabled;
	}

	public int getProsEnabled() {
		return prosEnabled;
	}

	public boolean hasAllServicesEnabled() {
		return allServicesEnabled == 1;
	}

	/** The rider may also serve customers (as a service provider) in the delivery service. */
	public boolean hasServiceProviderAccess() {
		return serviceProviderAccess == 1;
	}

	public int getCustomerRateAppFlag() {
		return customerRateAppFlag;
	}

	public RateAppDialogContent getRateAppDialogContent() {
		return rateAppDialogContent;
	}

	/**
	 * The coupons the rider may use in a service: the account's own for rides, for the others a
	 * copy of the offers the service's last checkout listed (none before one did). The context and
	 * the flag (every caller passes false) play no part.
	 */
	public ArrayList<PromoCoupon> getCoupons(ProductType productType, Context context, boolean ignored) {
		// For rides the account's own list is returned, not a copy, so changes to it change the
		// account's coupons.
		if (productType == ProductType.AUTO) {
			return coupons;
		}
		// A service not listed here (FEED, for one) gets an empty list.
		ServiceData serviceData = productType == ProductType.FRESH ? Data.getFreshData()
				: productType == ProductType.MEALS ? Data.getMealsData()
				: productType == ProductType.GROCERY ? Data.getGroceryData()
				: productType == ProductType.MENUS ? Data.getMenusData()
				: productType == ProductType.DELIVERY_CUSTOMER ? Data.getDeliveryCustomerData() : null;
		// A copy, so callers cannot change the service's stored offers.
		return serviceData == null || serviceData.getPromoCoupons() == null ? new ArrayList<>()
				: new ArrayList<>(serviceData.getPromoCoupons());
	}

	/** The first of the rider's ride coupons good for this vehicle type and operator; null for none. */
	public PromoCoupon getDefaultCoupon(int vehicleType, int operatorId, Context context) {
		// The order the answer listed them in decides. Validity and being hidden play no part.
		for (PromoCoupon coupon : coupons) {
			if (coupon.matchesRideType(vehicleType, operatorId)) {
				return coupon;
			}
		}
		return null;
	}

	public ArrayList<EmergencyContact> getEmergencyContactsList() {
		return emergencyContactsList;
	}

	public MediaConfig getMediaConfig() {
		return mediaConfig;
	}

	public PaytmRechargeInfo getPaytmRechargeInfo() {
		return paytmRechargeInfo;
	}

	public void setPaytmRechargeInfo(PaytmRechargeInfo paytmRechargeInfo) {
		this.paytmRechargeInfo = paytmRechargeInfo;
	}

	public CorporateData getCorporateData() {
		return corporateData;
	}

	public SignupTutorial getSignupTutorial() {
		return signupTutorial;
	}

	/** A person the rider named to be told in an emergency. */
	public static class EmergencyContact {
		/**
		 * Read by Gson.
		 */
		@SerializedName("name")
		private String name;
		@SerializedName("phone_no")
		private String phoneNo;
	}

	/** The tutorial videos offered, and whether the tutorial is shown at all ("tutorial_enabled" 1). */
	public static class MediaConfig {
		@SerializedName("tutorial_enabled")
		private int tutorialEnabled;
		@SerializedName("media_info")
		private ArrayList<MediaInfo> mediaInfoList;

		public boolean isTutorialEnabled() {
			return tutorialEnabled == 1;
		}

		public ArrayList<MediaInfo> getMediaInfoList() {
			return mediaInfoList;
		}
	}

	/** Money someone sent to the rider's Paytm wallet, for the rider to confirm. */
	public static class PaytmRechargeInfo {
		@SerializedName("transfer_id")
		private String transferId;
		@SerializedName("sender_name")
		private String senderName;
		@SerializedName("sender_phone")
		private String senderPhone;
		/**
		 * The amount as the server's text, not a number.
		 */
		@SerializedName("amount")
		private String amount;

		public String getTransferId() {
			return transferId;
		}

		public String getSenderName() {
			return senderName;
		}

		public String getSenderPhone() {
			return senderPhone;
		}

		public String getAmount() {
			return amount;
		}
	}

	/** The rider's company account, when active ("is_active" 1): rides may go on the company's bill. */
	public static class CorporateData {
		@SerializedName("is_active")
		private int active;

		public boolean isActive() {
			return active == 1;
		}
	}

	/** Which new-user screens to show (1 = show): the new-user flow, the tutorial and first-ride overlays. */
	public static class SignupTutorial {
		@SerializedName("show_new_user_flow")
		private Integer showNewUserFlow = 0;
		@SerializedName("show_tutorial_overlay")
		private Integer showTutorialOverlay = 0;
		@SerializedName("show_first_ride_overlay")
		private Integer showFirstRideOverlay = 0;

		public Integer getShowNewUserFlow() {
			return showNewUserFlow;
		}

		public Integer getShowTutorialOverlay() {
			return showTutorialOverlay;
		}

		public Integer getShowFirstRideOverlay() {
			return showFirstRideOverlay;
		}
	}

	/** Whether the rider linked the wallets (1 = yes), as sign-in tells (parseUserData). */
	private int paytmEnabled, mobikwikEnabled, freeChargeEnabled;
	/** 1: the checkout is confirmed by sliding rather than by a button. */
	private int checkoutSliderEnabled;
	/** 1: the delivery services offer their subscription; the rider's subscription, when active. */
	private int showSubscriptions, subscriptionActive;
	/**
	 * Replaced by a new empty one on a sign-in that carries none.
	 */
	private SubscriptionData subscriptionData = new SubscriptionData();
	/**
	 * parseUserData never replaces it.
	 */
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

	/**
	 * Formatted with the app's money format; the same goes for the other two wallets.
	 */
	public String getPaytmBalanceStr() {
		return Utils.getMoneyDecimalFormat().format(paytmBalance);
	}

	public String getMobikwikBalanceStr() {
		return Utils.getMoneyDecimalFormat().format(mobikwikBalance);
	}

	public String getFreeChargeBalanceStr() {
		return Utils.getMoneyDecimalFormat().format(freeChargeBalance);
	}

	/** The colour of a wallet's balance (WalletCore's: red below zero). */
	public int getPaytmBalanceColor(Context context) {
		// The context plays no part; the colour comes from the wallet's payment code.
		return MyApplication.getInstance().getWalletCore().getPaymentTextColor(PaymentOption.PAYTM.getOrdinal());
	}

	public int getMobikwikBalanceColor(Context context) {
		return MyApplication.getInstance().getWalletCore().getPaymentTextColor(PaymentOption.MOBIKWIK.getOrdinal());
	}

	public int getFreeChargeBalanceColor(Context context) {
		return MyApplication.getInstance().getWalletCore().getPaymentTextColor(PaymentOption.FREECHARGE.getOrdinal());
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
}
