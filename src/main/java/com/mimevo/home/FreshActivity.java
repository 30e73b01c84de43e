package com.mimevo.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jugnoo.pay.models.MessageRequest;
import com.mimevo.datastructure.CheckoutSaveData;
import com.mimevo.fragments.FreshCheckoutMergedFragment;
import com.mimevo.fragments.FreshFragment;
import com.mimevo.fragments.MenusFragment;
import com.mimevo.fragments.MealAddonItemsFragment;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.VendorMenuResponse;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.squareup.otto.Bus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.WalletCore;
import production.movex.customer.R;

/**
 * The delivery services (fresh, meals, grocery: a store's items; menus, delivery: the vendors
 * near the rider and their menus), opened by the app switcher for their client ids. It shows the
 * items screen, then the checkout, and holds what they share: the vendor and its menu or the
 * store's items, the cart (a store's cart is kept on the device), the delivery address and slot,
 * the payment option, the offer applied, and the checkout's and the order's answers.
 */
public class FreshActivity extends RazorpayBaseActivity implements PaymentResultListener {

	/** The checkout's pay bar: the button, or the slider that stands for it (its track, thumb, text and shade). */
	public LinearLayout llPayViewContainer;
	public Button buttonPlaceOrder;
	public RelativeLayout rlSliderContainer, relativeLayoutSlider;
	public TextView tvSlide, sliderText;
	public View viewAlpha;
	/** Set when the rider chose to stay in the city they were in rather than the delivery address's. */
	public boolean expanded;
	/** Set when the vendor's menu is to be fetched anew as it is opened. */
	public boolean fetchMenuOnOpen;
	/** The app type the screen was at when the rider left for the chat. */
	public int appTypeAtChat;

	/**
	 * The codes match appTypeOf. Any value other than 2, 3, 4 or 8 is treated as fresh by
	 * getProductType and getGaCategory.
	 */
	private int appType;
	/**
	 * One bus per activity. Screens register on it through getOttoBus.
	 */
	private final Bus bus = new Bus();
	private final PaymentGateway paymentGateway = new PaymentGateway();
	private TransactionUtils transactionUtils;
	private View mainContainer, cartBar;
	private TextView textViewTitle, textViewCartSummary, textViewPaymentMode;

	private MenusResponse menusResponse;
	private MenusResponse.Vendor vendor;
	private VendorMenuResponse vendorMenuResponse;
	private ProductsResponse productsResponse;
	/** A store's cart by item id; the items are the ones its list shows. */
	private final LinkedHashMap<Integer, SubItem> cart = new LinkedHashMap<>();
	private UserCheckoutResponse userCheckoutResponse;
	private PlaceOrderResponse placeOrderResponse;
	private Slot selectedSlot;
	private PromoCoupon selectedPromoCoupon;
	private PaymentOption paymentOption;
	/**
	 * Empty strings rather than null, so callers can read these without null checks.
	 */
	private String selectedAddress = "", selectedAddressType = "";
	/**
	 * 0 means no saved place. Otherwise it is a 1-based index into the rider's saved places (see
	 * setDeliveryAddress).
	 */
	private int selectedAddressId;
	private LatLng latLng, deliveryLatLng;
	private final CheckoutSaveData checkoutSaveData = new CheckoutSaveData();
	private OrderViaChatData orderViaChatData;
	private boolean refreshCart, cartChangedAtCheckout, paymentPending;

	/**
	 * Whether the delivery address is to be taken again (the saved place nearest to the rider)
	 * when the delivery services come to the front next.
	 */
	public static void setShouldRefreshAddress(Context context, boolean shouldRefresh) {
		Prefs.with(context).save("fresh_refresh_address", shouldRefresh);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fresh);
		mainContainer = findViewById(R.id.fragmentContainer);
		cartBar = findViewById(R.id.llCartBar);
		textViewTitle = findViewById(R.id.textViewTitle);
		textViewCartSummary = findViewById(R.id.textViewCartSummary);
		textViewPaymentMode = findViewById(R.id.textViewPaymentMode);
		llPayViewContainer = findViewById(R.id.llPayViewContainer);
		buttonPlaceOrder = findViewById(R.id.buttonPlaceOrder);
		rlSliderContainer = findViewById(R.id.rlSliderContainer);
		relativeLayoutSlider = findViewById(R.id.relativeLayoutSlider);
		tvSlide = findViewById(R.id.tvSlide);
		sliderText = findViewById(R.id.sliderText);
		viewAlpha = findViewById(R.id.viewAlpha);
		findViewById(R.id.imageViewBack).setOnClickListener(v -> performBackPressed(false));
		findViewById(R.id.buttonCheckout).setOnClickListener(v -> openCheckout());

		// The app type comes from the last opened client id, so the app switcher must save that id
		// before opening this screen.
		appType = appTypeOf(Config.getLastOpenedClientId(this));
		Prefs.with(this).save("sp_apptype", appType);
		// Without extras, the rider's current position is where things are listed for.
		latLng = new LatLng(getIntent().getDoubleExtra("latitude", Data.latitude),
				getIntent().getDoubleExtra("longitude", Data.longitude));
		// Until an address is chosen, delivery is assumed where things are listed.
		// refreshDeliveryAddress below may replace it.
		deliveryLatLng = latLng;
		paymentOption = MyApplication.getInstance().getWalletCore().getDefaultPaymentOption();
		// Only a store's cart is kept on the device. The menus cart lives in the menu items'
		// selections and starts empty.
		if (!isMenuOrDeliveryType()) {
			// One key per app type, so fresh, meals and grocery each keep their own cart;
			// grocery's is "cart_3".
			String json = Prefs.with(this).getString("cart_" + appType, "");
			if (!json.isEmpty()) {
				ArrayList<SubItem> saved = new Gson().fromJson(json, new TypeToken<ArrayList<SubItem>>() {}.getType());
				for (SubItem subItem : saved) {
					cart.put(subItem.getSubItemId(), subItem);
				}
			}
		}
		// Nothing is chosen yet, so the saved place nearest the rider becomes the delivery
		// address, if the rider has any.
		refreshDeliveryAddress(true, false);
		// The last screen popped closes the services rather than leaving an empty container.
		getSupportFragmentManager().addOnBackStackChangedListener(() -> {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				finish();
			}
		});
		// After recreation the fragment manager restores the screens. Adding one again would stack
		// a duplicate.
		if (savedInstanceState == null) {
			Fragment items = isMenuOrDeliveryType() ? new MenusFragment() : new FreshFragment();
			// The tag and the back stack name are both the class name. getFreshFragment,
			// getMenusFragment and openRestaurantMenu look screens up by it.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragmentContainer, items, items.getClass().getName())
					.addToBackStack(items.getClass().getName())
					.commit();
		}
	}

	// the app type of a service's client id: 1 fresh, 2 meals, 3 grocery, 4 menus, 8 delivery
	private static int appTypeOf(String clientId) {
		// Calling equals on the Config side lets a null clientId fall through to the default.
		if (Config.getMealsClientId().equals(clientId)) {
			return 2;
		} else if (Config.getGroceryClientId().equals(clientId)) {
			return 3;
		} else if (Config.getMenusClientId().equals(clientId)) {
			return 4;
		} else if (Config.getDeliveryClientId().equals(clientId) || Config.getDeliveryCustomerClientId().equals(clientId)) {
			return 8;
		}
		// Unknown client ids get the default app type, which the switches below treat as fresh
		// unless it is 2, 3, 4 or 8.
		return Data.defaultAppType;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared first so the refresh runs once. replace is true, so it overrides an
		// address already chosen.
		if (Prefs.with(this).getBoolean("fresh_refresh_address", false)) {
			setShouldRefreshAddress(this, false);
			refreshDeliveryAddress(true, true);
		}
	}

	/** Leaving the delivery services goes back to the rides (home), the last opened client again. */
	@Override
	public void finish() {
		// The next launch opens the rides client, not these services.
		Prefs.with(this).save("last_opened_client_id", Config.getAutosClientId());
		super.finish();
	}

	@Override
	public void onBackPressed() {
		performBackPressed(false);
	}

	/** Leaves the screen in front (the keyboard first put away when asked); the last one closes the services. */
	public void performBackPressed(boolean hideKeyboard) {
		if (hideKeyboard) {
			Utils.hideSoftKeyboard(this);
		}
		// Entry 0 is the items screen. Popping it would empty the stack, so the services close
		// directly instead.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	/** What the items screens' calls send: the rider, where the services list things for, and the service. */
	public HashMap<String, String> getServiceParams() {
		// A new map every call, so callers may add their own keys.
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("latitude", String.valueOf(latLng.latitude));
		params.put("longitude", String.valueOf(latLng.longitude));
		params.put("client_id", Config.getLastOpenedClientId(this));
		HomeUtil.addDefaultParams(params);
		return params;
	}

	/** A call of the items screens failed: the rider may make it again, or leave. */
	public void offerRetry(final Runnable call) {
		// The failing call's loader is still up. It must go before the retry dialog shows.
		DialogPopup.dismissLoadingDialog();
		DialogPopup.dialogNoInternet(this, DialogErrorType.CONNECTION_LOST, new Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View view) {
				call.run();
			}

			@Override
			public void negativeClick(View view) {
				// Declining leaves the screen, or closes the services from the items screen.
				performBackPressed(false);
			}
		});
	}

	public int getAppType() {
		return appType;
	}

	public boolean isMenuOrDeliveryType() {
		return appType == 4 || appType == 8;
	}

	public ProductType getProductType() {
		switch (appType) {
			case 2:
				return ProductType.MEALS;
			case 3:
				return ProductType.GROCERY;
			case 4:
				return ProductType.MENUS;
			case 8:
				return ProductType.DELIVERY_CUSTOMER;
			default:
				return ProductType.FRESH;
		}
	}

	/** The analytics category of the service. */
	public String getGaCategory() {
		switch (appType) {
			case 2:
				return "Meals ";
			case 3:
				return "Grocery ";
			case 4:
				return "Menus ";
			case 8:
				return "Delivery Customer ";
			default:
				return "Fresh ";
		}
	}

	/** The title of the screen in front and which bar shows under it: the cart's, or the checkout's pay bar. */
	public void setupToolbarForFragment(Fragment fragment) {
		boolean checkout = fragment instanceof FreshCheckoutMergedFragment;
		// Checkout title first. A vendor's name shows only for menus or delivery once a vendor is
		// set; otherwise the app name.
		textViewTitle.setText(checkout ? getString(R.string.checkout)
				: vendor != null && isMenuOrDeliveryType() ? vendor.getName() : getString(R.string.app_name));
		llPayViewContainer.setVisibility(checkout ? View.VISIBLE : View.GONE);
		// The cart bar is recomputed each time a screen comes to the front, since the other screen
		// may have changed the cart.
		Pair<Double, Integer> summary = isMenuOrDeliveryType() ? getMenusCartSummary() : getCartSummary();
		updateCartTotals(summary.first, summary.second);
		refreshPaymentViews();
	}

	public Fragment getTopFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	public View getMainContainer() {
		return mainContainer;
	}

	public FreshFragment getFreshFragment() {
		return (FreshFragment) getSupportFragmentManager().findFragmentByTag(FreshFragment.class.getName());
	}

	public MenusFragment getMenusFragment() {
		return (MenusFragment) getSupportFragmentManager().findFragmentByTag(MenusFragment.class.getName());
	}

	/** Whether the meals' add-on items screen is open behind. */
	public boolean isMealAddonItemsAvailable() {
		return getSupportFragmentManager().findFragmentByTag(MealAddonItemsFragment.class.getName()) != null;
	}

	/** Opens the checkout over the items screen. */
	public void openCheckout() {
		Fragment checkout = new FreshCheckoutMergedFragment();
		// Added and the items screen hidden, not replaced, so the items keep their state and get
		// onHiddenChanged when the checkout is popped.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragmentContainer, checkout, FreshCheckoutMergedFragment.class.getName())
				.hide(getTopFragment())
				.addToBackStack(FreshCheckoutMergedFragment.class.getName())
				.commit();
	}

	/** Back to the vendor's menu (the menus screen), fetched anew when fetchMenuOnOpen or not held. */
	public void openRestaurantMenu(boolean fromDeepLink) {
		// Pops every entry above the menus screen and keeps that screen (flag 0). Does nothing if
		// no such entry exists, as in a store's services.
		getSupportFragmentManager().popBackStack(MenusFragment.class.getName(), 0);
		// getMenusFragment is null for store services, so nothing is fetched there.
		if (getMenusFragment() != null && vendor != null && (fetchMenuOnOpen || vendorMenuResponse == null)) {
			// Cleared before fetching, so one request per flag set.
			fetchMenuOnOpen = false;
			getMenusFragment().openVendor(vendor);
		}
	}

	public TransactionUtils getTransactionUtils() {
		// Created on first use and then shared.
		if (transactionUtils == null) {
			transactionUtils = new TransactionUtils();
		}
		return transactionUtils;
	}

	/** The bus the screens hear the delivery address's changes on. */
	public Bus getOttoBus() {
		return bus;
	}

	public PaymentGateway getPaymentGateway() {
		return paymentGateway;
	}

	/** Pays an order through Razorpay (by UPI when upi); the outcome comes to onPaymentSuccess / onPaymentError. */
	public void startRazorPayPayment(JSONObject paymentObject, boolean upi) {
		try {
			if (upi) {
				paymentObject.put("method", "upi");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The result comes back through this activity's PaymentResultListener methods, which need
		// the checkout to be open to get anywhere.
		new Checkout().open(this, paymentObject);
	}

	@Override
	public void onPaymentSuccess(String razorpayPaymentId) {
		// Code "0" marks success. Failures carry the gateway's code.
		sendPaymentMessage(new MessageRequest(razorpayPaymentId, "success", "0"));
	}

	@Override
	public void onPaymentError(int code, String response) {
		// No payment id on failure. The gateway's response text is not sent.
		sendPaymentMessage(new MessageRequest(null, "failed", String.valueOf(code)));
	}

	// the gateway's outcome goes to the server, which tells whether the order is paid
	private void sendPaymentMessage(MessageRequest messageRequest) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(FreshCheckoutMergedFragment.class.getName());
		// With no checkout in the fragment manager, the gateway's outcome is dropped.
		if (fragment != null) {
			((FreshCheckoutMergedFragment) fragment).sendPaymentMessage(messageRequest);
		}
	}

	// --- the vendor, its menu, the store's items

	/** The vendors near the rider (menus, delivery); null before they are fetched. */
	public MenusResponse getMenusResponse() {
		return menusResponse;
	}

	public void setMenusResponse(MenusResponse menusResponse) {
		this.menusResponse = menusResponse;
	}

	/** The vendor whose menu is open, or the store whose items are; null before one is. */
	public MenusResponse.Vendor getVendor() {
		return vendor;
	}

	public void setVendor(MenusResponse.Vendor vendor) {
		this.vendor = vendor;
	}

	/** The open vendor's menu (the menus cart is in its items' selections); null before it is fetched. */
	public VendorMenuResponse getVendorMenuResponse() {
		return vendorMenuResponse;
	}

	public void setVendorMenuResponse(VendorMenuResponse vendorMenuResponse) {
		this.vendorMenuResponse = vendorMenuResponse;
		// The menu's restaurant info, when present, replaces the vendor picked from the list.
		if (vendorMenuResponse.getRestaurantInfo() != null) {
			vendor = vendorMenuResponse.getRestaurantInfo();
		}
	}

	/** The store's items (fresh, meals, grocery); null before they are fetched. */
	public ProductsResponse getProductsResponse() {
		return productsResponse;
	}

	/**
	 * Takes the store's items, with the quantities the cart kept for them (the cart holds those
	 * items from now on); the store is the vendor.
	 */
	public void setProductsResponse(ProductsResponse productsResponse) {
		this.productsResponse = productsResponse;
		vendor = productsResponse.getVendor();
		for (com.mimevo.retrofit.model.Category category : productsResponse.getCategories()) {
			for (SubItem subItem : category.getSubItems()) {
				// Cart entries are replaced by the server's object for the same id, with the
				// quantity carried over. Quantity changes made on the listed rows then reach the
				// cart. Cart items no longer listed stay as saved.
				SubItem inCart = cart.get(subItem.getSubItemId());
				if (inCart != null) {
					subItem.setSubItemQuantitySelected(inCart.getSubItemQuantitySelected());
					cart.put(subItem.getSubItemId(), subItem);
				}
			}
		}
	}

	/** The store's vendor id. */
	public int getVendorId() {
		// 0 while no vendor is known.
		return vendor == null ? 0 : vendor.getRestaurantId();
	}

	public boolean isEarlyBirdDiscountApplied() {
		// 1 means applied. Any other value, or no items yet, means not applied.
		return productsResponse != null && productsResponse.getEarlyBirdDiscount() == 1;
	}

	// --- the cart

	/** Puts an item in the store's cart at its quantity, or takes it out at 0, and keeps the cart. */
	public void addCartItem(SubItem subItem) {
		// A quantity of 0 or less removes the item.
		if (subItem.getSubItemQuantitySelected() > 0) {
			cart.put(subItem.getSubItemId(), subItem);
		} else {
			cart.remove(subItem.getSubItemId());
		}
		// Passed a copy: saveSubItemsToCart clears the cart first, which would empty a live view
		// of it before it was read.
		saveSubItemsToCart(new ArrayList<>(cart.values()));
	}

	/** Keeps these items as the store's cart, on the device too. */
	public void saveSubItemsToCart(ArrayList<SubItem> subItems) {
		cart.clear();
		for (SubItem subItem : subItems) {
			// Zero quantities are dropped, so neither the map nor the saved JSON ever holds an
			// item at 0.
			if (subItem.getSubItemQuantitySelected() > 0) {
				cart.put(subItem.getSubItemId(), subItem);
			}
		}
		// The same per-type key that onCreate reads back.
		Prefs.with(this).save("cart_" + appType, new Gson().toJson(new ArrayList<>(cart.values())));
		Pair<Double, Integer> summary = getCartSummary();
		updateCartTotals(summary.first, summary.second);
	}

	/** The store's cart. */
	public ArrayList<SubItem> getSelectedSubItems() {
		// A new list, but the same SubItem objects. Changing a quantity on one changes the cart's
		// item.
		return new ArrayList<>(cart.values());
	}

	/** Whether the rider may lower an item's quantity: only one in the cart. */
	public boolean canRemoveSubItem(int position, SubItem subItem) {
		// The position is not used. Any item above 0 may be lowered.
		return subItem.getSubItemQuantitySelected() > 0;
	}

	/** The store's cart's total and how many items it holds. */
	public Pair<Double, Integer> getCartSummary() {
		double total = 0;
		int count = 0;
		for (SubItem subItem : cart.values()) {
			// 2 × 40.0 and 1 × 15.0 give a total of 95.0 and a count of 3: the count is the sum of
			// quantities, not of distinct items.
			total += subItem.getPrice() * subItem.getSubItemQuantitySelected();
			count += subItem.getSubItemQuantitySelected();
		}
		return new Pair<>(total, count);
	}

	/** The menus cart's total and how many items it holds. */
	public Pair<Double, Integer> getMenusCartSummary() {
		double total = 0;
		int count = 0;
		if (vendorMenuResponse != null) {
			// With no menu fetched, the totals are 0 and 0.
			for (Item item : FreshCheckoutMergedFragment.getCartItems(this, null)) {
				total += item.getTotalPriceWithQuantity();
				count += item.getTotalQuantity();
			}
		}
		return new Pair<>(total, count);
	}

	/** The open cart's total. */
	public double getCartTotal() {
		return (isMenuOrDeliveryType() ? getMenusCartSummary() : getCartSummary()).first;
	}

	/** Empties the service's cart. */
	public void clearCart() {
		if (isMenuOrDeliveryType()) {
			if (vendorMenuResponse != null) {
				for (Item item : FreshCheckoutMergedFragment.getCartItems(this, null)) {
					// The selections are cleared in place on the menu's items, so the open menu's
					// rows show empty too.
					item.getItemSelectedList().clear();
				}
			}
			updateCartTotals(0, 0);
		} else {
			for (SubItem subItem : cart.values()) {
				// Set to 0 first, so the item objects that the list still shows drop to 0 as well
				// as the cart.
				subItem.setSubItemQuantitySelected(0);
			}
			saveSubItemsToCart(new ArrayList<>());
		}
	}

	/** Shows the cart's total and count in the cart bar, which shows while the cart holds something (not at the checkout). */
	public void updateCartTotals(double total, int count) {
		textViewCartSummary.setText(getString(R.string.cart_summary_format, String.valueOf(count),
				Utils.formatCurrencyAmount(getString(R.string.currency_code), total)));
		// Shown only for a non-empty cart and never while the checkout is in front.
		cartBar.setVisibility(count > 0 && !(getTopFragment() instanceof FreshCheckoutMergedFragment) ? View.VISIBLE : View.GONE);
	}

	/** Whether an emptied checkout leaves the services too: nothing but the checkout was open. */
	public boolean shouldCloseCheckout() {
		// 1 or fewer means the checkout was the only entry, with no items screen behind it.
		return getSupportFragmentManager().getBackStackEntryCount() <= 1;
	}

	/** The items screen is to read the cart again as it comes back. */
	public void setRefreshCart(boolean refreshCart) {
		this.refreshCart = refreshCart;
	}

	public boolean isRefreshCart() {
		return refreshCart;
	}

	/** The checkout changed the cart (the server's prices or stock): the items screen fetches its items again. */
	public void setCartChangedAtCheckout(boolean cartChangedAtCheckout) {
		this.cartChangedAtCheckout = cartChangedAtCheckout;
	}

	public boolean isCartChangedAtCheckout() {
		return cartChangedAtCheckout;
	}

	/** A meals payment waits to be made. */
	public boolean isPaymentPending() {
		return paymentPending;
	}

	public void setPaymentPending(boolean paymentPending) {
		this.paymentPending = paymentPending;
	}

	/** Below the vendor's minimum order the pay button shows faded (the checkout refuses the order). */
	public void setMinOrderSatisfied(boolean satisfied) {
		// Only fades the button. It does not disable it.
		buttonPlaceOrder.setAlpha(satisfied ? 1f : 0.5f);
	}

	// --- the checkout's choices and answers

	public UserCheckoutResponse getUserCheckoutResponse() {
		return userCheckoutResponse;
	}

	public void setUserCheckoutResponse(UserCheckoutResponse userCheckoutResponse) {
		this.userCheckoutResponse = userCheckoutResponse;
	}

	public PlaceOrderResponse getPlaceOrderResponse() {
		return placeOrderResponse;
	}

	public void setPlaceOrderResponse(PlaceOrderResponse placeOrderResponse) {
		this.placeOrderResponse = placeOrderResponse;
	}

	public Slot getSelectedSlot() {
		return selectedSlot;
	}

	public void setSelectedSlot(Slot selectedSlot) {
		this.selectedSlot = selectedSlot;
	}

	public PromoCoupon getSelectedPromoCoupon() {
		return selectedPromoCoupon;
	}

	public void setSelectedPromoCoupon(PromoCoupon selectedPromoCoupon) {
		this.selectedPromoCoupon = selectedPromoCoupon;
	}

	/** The discount of the offer applied (status -1 while none is). */
	public PayInfo getJugnooPayInfo() {
		// Status 1 only for a coupon with a positive id. The discount is null when no coupon is
		// selected.
		return new PayInfo(selectedPromoCoupon != null && selectedPromoCoupon.getId() > 0 ? 1 : -1,
				selectedPromoCoupon == null ? null : selectedPromoCoupon.getDiscount());
	}

	public PaymentOption getPaymentOption() {
		return paymentOption;
	}

	public void setPaymentOption(PaymentOption paymentOption) {
		this.paymentOption = paymentOption;
		refreshPaymentViews();
	}

	/** The pay bar tells the payment option chosen. */
	public void refreshPaymentViews() {
		// paymentOption must not be null. It starts as WalletCore's default from onCreate.
		textViewPaymentMode.setText(getString(R.string.paying_by_format,
				WalletCore.getPaymentOptionName(this, paymentOption.getOrdinal())));
	}

	public CheckoutSaveData getCheckoutSaveData() {
		return checkoutSaveData;
	}

	/** The rider's instructions for the delivery. */
	public String getDeliveryNotes() {
		return checkoutSaveData.getDeliveryInstructions();
	}

	public void setDeliveryNotes(String deliveryNotes) {
		checkoutSaveData.setDeliveryInstructions(deliveryNotes);
	}

	// --- the delivery address and positions

	/** The delivery address; "" while none is chosen. */
	public String getSelectedAddress() {
		return selectedAddress;
	}

	public void setSelectedAddress(String selectedAddress) {
		this.selectedAddress = selectedAddress;
	}

	/** The saved place the address is (its place among the rider's, from 1); 0 for none. */
	public int getSelectedAddressId() {
		return selectedAddressId;
	}

	/** The saved place's name (home, work or the rider's own); "" for none. */
	public String getSelectedAddressType() {
		return selectedAddressType;
	}

	public void setSelectedAddressType(String selectedAddressType) {
		this.selectedAddressType = selectedAddressType;
	}

	/**
	 * Takes as the delivery address the rider's saved place nearest to where they are now
	 * (nearCurrentLocation) or to where the services were opened for; an address chosen already
	 * is kept unless replace. Returns whether there is a delivery address.
	 */
	public boolean refreshDeliveryAddress(boolean nearCurrentLocation, boolean replace) {
		// A chosen address is kept unless replace is set.
		if (!replace && selectedAddressId > 0) {
			return true;
		}
		LatLng from = nearCurrentLocation ? getCurrentLatLng() : latLng;
		// With no user data there are no saved places.
		ArrayList<SearchResult> places = Data.userData == null ? new ArrayList<>() : Data.userData.getSearchResults();
		SearchResult nearest = null;
		for (SearchResult place : places) {
			// Strict "less than" means the first of equally near places wins.
			if (nearest == null || MapUtils.distance(from, place.getLatLng()) < MapUtils.distance(from, nearest.getLatLng())) {
				nearest = place;
			}
		}
		if (nearest == null) {
			// No saved places: report only whether an address was chosen before.
			return selectedAddressId > 0;
		}
		setDeliveryAddress(nearest);
		return true;
	}

	/** Takes one of the rider's saved places as the delivery address. */
	public void setDeliveryAddress(SearchResult place) {
		selectedAddress = place.getAddress();
		selectedAddressType = place.getName();
		// indexOf is 0-based. The third saved place gives 3, and a place not in the list gives -1
		// + 1 = 0, which means none.
		selectedAddressId = Data.userData.getSearchResults().indexOf(place) + 1;
		deliveryLatLng = place.getLatLng();
	}

	/** Where the rider is now. */
	public LatLng getCurrentLatLng() {
		// Read at call time, so it follows the latest known position.
		return new LatLng(Data.latitude, Data.longitude);
	}

	/** Where the services list the vendors and stores for. */
	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	/** Where the delivery address is; where the services were opened for while none is chosen. */
	public LatLng getDeliveryLatLng() {
		return deliveryLatLng;
	}

	/**
	 * When the checkout's city is not the rider's, asks whether to switch to it (yes: it becomes
	 * the rider's city). Returns whether it asked.
	 */
	public boolean changeCityIfNeeded(Integer city, final CityChangeCallback callback) {
		// A current city of 0 never prompts. The city must not be null, since it is compared with
		// the current city.
		if (Data.userData.getCurrentCity() == 0 || Data.userData.getCurrentCity() == city) {
			return false;
		}
		DialogPopup.alertPopupTwoButtonsWithListeners(this, "", getString(R.string.delivery_in_other_city),
				getString(R.string.switch_city), getString(android.R.string.cancel),
				v -> {
					// The city is switched before the callback runs, so onYesClick sees the new
					// city.
					Data.userData.setCurrentCity(city);
					callback.onYesClick();
				}, v -> callback.onNoClick(), false, false);
		return true;
	}

	// --- the slider and the end of an order

	/** The text on the slider's track before it is slid. */
	public String getDefaultSlideText() {
		return getString(R.string.swipe_to_confirm);
	}

	public void setSlideText(String text) {
		sliderText.setText(text);
	}

	/** Whether the slider's shade follows the thumb; off, it stays fully shaded ("Disabled"). */
	public boolean isViewAlphaEnabled() {
		// A null tag means enabled. The "Disabled" tag marks it off.
		return viewAlpha.getTag() == null;
	}

	public void setViewAlphaEnabled(boolean enabled) {
		viewAlpha.setTag(enabled ? null : "Disabled");
	}

	/** A cart row at the checkout leads back to the items. */
	public void onCartItemClicked() {
		performBackPressed(false);
	}

	/** The order-complete dialog is closed: back to the items screen, whose cart is now empty. */
	public void onOrderComplete() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Entry 0 is the items screen. Popping entry 1 inclusive removes it and everything above
		// it, so [items, checkout] becomes [items].
		if (fragmentManager.getBackStackEntryCount() > 1) {
			fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(1).getName(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/** The service of an app type is the one open now (it is opened next time too). */
	public void onTabChanged(int appType) {
		this.appType = appType;
		// The new app type is also saved under the same key onCreate writes.
		Prefs.with(this).save("sp_apptype", appType);
	}

	public void setOrderViaChatData(OrderViaChatData orderViaChatData) {
		this.orderViaChatData = orderViaChatData;
	}

	/** Opens the chat page with the vendor, the order to place through it written in. */
	public void launchChat(String chatUrl) {
		Uri.Builder uri = Uri.parse(chatUrl).buildUpon();
		// Without chat data, the URL opens as given.
		if (orderViaChatData != null) {
			uri.appendQueryParameter("vendor_id", String.valueOf(orderViaChatData.vendorId))
					.appendQueryParameter("vendor_name", orderViaChatData.vendorName)
					.appendQueryParameter("vendor_address", orderViaChatData.vendorAddress)
					.appendQueryParameter("vendor_category", String.valueOf(orderViaChatData.vendorCategory))
					.appendQueryParameter("message", orderViaChatData.message);
		}
		startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
	}

	public interface CityChangeCallback {
		void onYesClick();

		void onNoClick();
	}

	/** An order to place through the chat with a vendor: the vendor and the order written out. */
	public static class OrderViaChatData {
		private final Integer vendorId;
		private final String vendorAddress, vendorName, message;
		private final int vendorCategory;

		public OrderViaChatData(Integer vendorId, String vendorAddress, String vendorName, String message, int vendorCategory) {
			this.vendorId = vendorId;
			this.vendorAddress = vendorAddress;
			this.vendorName = vendorName;
			this.message = message;
			this.vendorCategory = vendorCategory;
		}
	}

	/** The discount of the offer applied: status -1 when none applies. */
	public static class PayInfo {
		private final int status;
		private final Double discount;

		PayInfo(int status, Double discount) {
			this.status = status;
			this.discount = discount;
		}

		public int getStatus() {
			return status;
		}

		public Double getDiscount() {
			return discount;
		}
	}
}
