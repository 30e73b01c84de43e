package product.clicklabs.jugnoo.datastructure;

import java.util.ArrayList;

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
}
