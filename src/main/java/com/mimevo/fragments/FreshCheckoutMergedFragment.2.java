package com.mimevo.fragments;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.analytics.ecommerce.Product;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.commoncalls.ApiCancelOrder;
import com.mimevo.datastructure.ApplicablePaymentMode;
import com.mimevo.dialogs.CheckoutPriceMismatchDialog;
import com.mimevo.dialogs.CheckoutRequestPaymentDialog;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.DeliverySlot;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SlotViewType;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.common.IciciPaymentRequestStatus;
import com.mimevo.retrofit.model.menus.Category;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.Subcategory;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.StripeCardAdapter;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.adapters.PromoCouponsRecyclerAdapter;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;

import production.movex.customer.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FreshCheckoutMergedFragment extends Fragment implements DeliverySlotsAdapter.Callback, FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback,
		MenusCartItemsAdapter.Callback {

	private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();

	private FreshActivity activity;

	private TextView tvPayableAmount;
	private TextView emptySlotsText;

	private RecyclerView rvDeliverySlots;
	private DeliverySlotsAdapter deliverySlotsAdapter;

	private PromoCouponsRecyclerAdapter promoCouponsAdapter;

	private RelativeLayout addressContainer, cartTopLayout;
	private NonScrollListView chargesListView;
	private CheckoutChargesAdapter chargesAdapter;

	private NonScrollListView cartListView;
	private FreshCartItemsAdapter cartItemsAdapter;
	private MenusCartItemsAdapter menusCartAdapter;

	private ImageView cartArrowIcon, arrowImage;

	private ImageView paytmRadio, addPaytmIcon, payStackCardIcon, mobikwikRadio, addMobikwikIcon, stripeRadio;
	private ImageView freeChargeRadio, addFreeChargeIcon, jugnooPayRadio, addJugnooPayIcon, cashRadio;
	private ImageView imageViewTip, imageViewSlot, iciciUpiRadio;
	private TextView paytmValueView, jugnooCashAmountText, freeChargeAmountText, iciciLabelText;
	private EditText editTextVpa;

	private StripeCardAdapter stripeCardAdapter;
	private StripeCardAdapter payStackCardAdapter;

	private ArrayList<Slot> availableSlots = new ArrayList<>();
	private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
	private List<Product> analyticsProducts = new ArrayList<>();

	private PromoCoupon promoCoupon = new CouponInfo(-1, "");

	private int deliveryType;

	private ArrayList<Item> cartItems = new ArrayList<>();
	public ArrayList<SubItem> subItems;
	private ArrayList<Tax> taxes;

	private boolean hasOrderAddress = false;

	private RelativeLayout.LayoutParams sliderLayoutParams;
	private long animationDuration = 150L;

	HashMap<String, Object> analyticsData = new HashMap<>();
	ArrayList<HashMap<String, Object>> analyticsItems = new ArrayList<>();
	private DecimalFormat decimalFormat = new DecimalFormat("#");

	private boolean hasUserData;
	private int cartItemCount;
	private boolean cartChanged = false, isLoading;

	private HashMap<String, String> paymentParams;
	private CheckoutRequestPaymentDialog paymentRequestDialog;
	private ApiCancelOrder apiCancelOrder;
	private Callback<IciciPaymentRequestStatus> iciciStatusCallback;
	private CheckoutPriceMismatchDialog priceMismatchDialog;


	private void animateSlider(final int startX, final float endX) {
		Animation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, endX - startX,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0);
		animation.setDuration(animationDuration);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				activity.tvSlide.clearAnimation();
				sliderLayoutParams.leftMargin = (int) endX;
				sliderLayoutParams.setMarginStart((int) endX);
				activity.relativeLayoutSlider.updateViewLayout(activity.tvSlide, sliderLayoutParams);
				activity.tvSlide.setEnabled(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		activity.tvSlide.clearAnimation();
		activity.tvSlide.setEnabled(false);
		activity.tvSlide.startAnimation(animation);
	}

	private boolean applySavedCoupon() {
		boolean applied = false;
		String subParentId = Config.getLastOpenedClientId(activity);
		String couponSubParam = "sp_use_coupon_";
		String promotionSubParam = "sp_use_coupon_is_coupon_";
		try {
			int selectedCoupon = Prefs.with(activity).getInt(couponSubParam + subParentId, -1);
			boolean isCoupon = Prefs.with(activity).getBoolean(promotionSubParam +subParentId, false);
			// Ids of zero or below, including the -1 default when nothing was saved, skip the
			// search entirely.
			if(selectedCoupon > 0){
				for(int i=0 ; i<promoCoupons.size();i++){
					PromoCoupon promoCoupon = promoCoupons.get(i);
					// A coupon and a promotion may share an id, so the saved flag picks which kind
					// to match before ids are compared.
					if((isCoupon && promoCoupon instanceof CouponInfo) || (!isCoupon && promoCoupon instanceof PromotionInfo)) {
						if(promoCoupon.getId() == selectedCoupon){
							if(promoCoupon.getIsValid() == 1) {
								if (applyCoupon(i)) {
									Utils.showToast(activity, activity.getString(R.string.offer_applied), 1);
								}
							}
							// A match counts as applied even when it is invalid or applyCoupon
							// fails, which ends the search and makes the caller refresh the list.
							applied = true;
							break;
						}
					}
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// The saved coupon choice is cleared whether or not it matched or an exception was thrown,
		// so it is consumed by the first attempt and never re-applied on a later refresh.
		Prefs.with(activity).save(couponSubParam + subParentId, -1);
		Prefs.with(activity).save(promotionSubParam + subParentId, false);
		return applied;
	}


	/**
	 * Picks the coupon to restore after a checkout response arrives; returns null when there is no
	 * checkout response.
	 */
	private PromoCoupon resolveSelectedCoupon() {
		if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getAutoApplyCoupon() == 1) {
			PromoCoupon selectedCoupon = activity.getSelectedPromoCoupon();
			// The activity's selection is first reset to the placeholder coupon (id -1), so with
			// auto-apply on it ends up as either the server's isSelected coupon or nothing.
			activity.setSelectedPromoCoupon(promoCoupon);
			boolean selectedExists = false;
			for (PromoCoupon coupon : promoCoupons) {
				if (selectedCoupon.getId() == coupon.getId()) {
					selectedCoupon = coupon;
					selectedExists = true;
					break;
				}
			}
			PromoCoupon resolvedCoupon = null;
			// The previously selected coupon is returned only if it still appears in the current
			// list, and then the list's own instance is returned rather than the stale one.
			if (selectedExists) {
				resolvedCoupon = selectedCoupon;
			}
			// Auto-apply: the first coupon flagged as selected by the server becomes the
			// activity's selection, overriding the user's previous choice.
			for (PromoCoupon coupon : promoCoupons) {
				if (coupon.getIsSelected() == 1) {
					activity.setSelectedPromoCoupon(coupon);
					break;
				}
			}
			return resolvedCoupon;
		} else if (activity.getUserCheckoutResponse() != null) {
			PromoCoupon selectedCoupon = activity.getSelectedPromoCoupon();
			// Without auto-apply the old choice is kept, unless the list is empty, in which case
			// the activity's selection is cleared to the placeholder but the old coupon is still
			// returned.
			if (promoCoupons.size() == 0) {
				activity.setSelectedPromoCoupon(promoCoupon);
			}
			return selectedCoupon;
		}
		return null;
	}


	/**
	 * Serialises every sub item with a positive quantity as {"sub_item_id", "quantity"};
	 * zero-quantity items are left out of both the JSON and analytics.
	 */
	private String buildOrderItemsJson() {
		JSONArray jsonArray = new JSONArray();
		for (SubItem cartItem : subItems) {
			if (cartItem.getQuantity() > 0) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("sub_item_id", cartItem.getSubItemId());
					jsonObject.put("quantity", cartItem.getQuantity());
					jsonArray.put(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Analytics is built in its own try so a failure there never drops the item from
				// the order JSON; both lists are appended to, so calling this twice records each
				// item twice.
				try {
					int qty = cartItem.getQuantity();
					// The sub item name is used as both category and name.
					String brandName = cartItem.getSubItemName();
					int id = cartItem.getSubItemId();
					String name = cartItem.getSubItemName();
					double itemPrice = cartItem.getPrice();
					Product product = new Product()
							.setCategory(brandName)
							.setId(id + "")
							.setName(name)
							.setPrice(itemPrice)
							.setQuantity(qty);

					analyticsProducts.add(product);

					HashMap<String, Object> map = new HashMap<>();
					map.put("Product Name", name);
					map.put("Product ID", id);
					map.put("Quantity", qty);

					analyticsItems.add(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return jsonArray.toString();
	}



	/**
	 * A category with subcategories contributes only its subcategories' items; its own item list
	 * is read only when subcategories are null.
	 */
	private String buildCategoryItemsJson() {
		JSONArray jsonArray = new JSONArray();
		if (activity.getMenuProductsResponse() != null && activity.getMenuProductsResponse().getCategories() != null) {
			for (Category category : activity.getMenuProductsResponse().getCategories()) {
				if (category.getSubcategories() != null) {
					for (Subcategory subcategory : category.getSubcategories()) {
						buildItemsJson(subcategory.getItems(), jsonArray);
					}
				} else if (category.getItems() != null) {
					buildItemsJson(category.getItems(), jsonArray);
				}
			}
		}
		return jsonArray.toString();
	}


	/**
	 * Adapters are created once and reused; later calls with new checkout data do not change
	 * currency or item list references.
	 */
	private void setupCartAdapter(UserCheckoutResponse checkoutData) {
		// The menus flow shows cartItems with MenusCartItemsAdapter, the fresh flow shows subItems
		// with FreshCartItemsAdapter.
		if (isPaymentInProgress()) {
            if(menusCartAdapter == null) {
				menusCartAdapter = new MenusCartItemsAdapter(activity, cartItems, true, this,
						checkoutData.getCurrencyCode(), checkoutData.getCurrency());
				cartListView.setAdapter(menusCartAdapter);
			}
		} else {
            if(cartItemsAdapter == null) {
				cartItemsAdapter = new FreshCartItemsAdapter(activity, subItems, true, this, this,
						checkoutData.getCurrencyCode(), checkoutData.getCurrency());
				cartListView.setAdapter(cartItemsAdapter);
			}
		}
	}


	private void fetchIciciPaymentStatus() {
		if (MyApplication.getInstance().isOnline()) {
			final HashMap<String, String> params = new HashMap<>();

			params.put("order_id", String.valueOf(activity.getPlaceOrderResponse().getOrderId()));
			params.put("access_token", Data.userData.accessToken);
			params.put("client_id", Prefs.with(activity).getString("last_opened_client_id", Config.getDefaultClientId()));
			HomeUtil.putDefaultParams(params);
			// The status callback is created once and reused for every poll.
			if (iciciStatusCallback == null) {
				iciciStatusCallback = new retrofit.Callback<IciciPaymentRequestStatus>() {
					@Override
					public void success(IciciPaymentRequestStatus iciciPaymentRequestStatus, Response response) {


						// The status is acted on only when the response passes the common error
						// check and reports ACTION_COMPLETE; the dialog's progress is dismissed in
						// every case.
						if (!SplashNewActivity.checkIfTrivialAPIErrors(activity, iciciPaymentRequestStatus.getFlag(), iciciPaymentRequestStatus.getError(), iciciPaymentRequestStatus.getMessage())) {
							if (iciciPaymentRequestStatus.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
								handlePaymentStatus(iciciPaymentRequestStatus.getStatus(), iciciPaymentRequestStatus.getToastMessage());
							}
						}

						if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
							paymentRequestDialog.dismissProgress();
						}

					}

					@Override
					public void failure(RetrofitError error) {
						// On network failure or when offline the dialog is reset to not-requested
						// so the user can request payment again; on success that flag is left
						// unchanged.
						if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
							paymentRequestDialog.dismissProgress();
							paymentRequestDialog.setPaymentRequested(false);
						}
					}
				};
			}


			// The same params go to the menus or fresh service depending on the flow.
			if (isPaymentInProgress()) {
				RestClient.getMenusApiService().checkIciciPaymentStatus(params, iciciStatusCallback);
			} else {
				RestClient.getFreshApiService().checkIciciPaymentStatus(params, iciciStatusCallback);
			}
		} else {
			if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
				paymentRequestDialog.dismissProgress();
				paymentRequestDialog.setPaymentRequested(false);
			}
			Log.d("TAG", "No net tried to hit get status icici api");
		}

	}



	/**
	 * Built once; a later call with different labels does not update an existing adapter.
	 */
	private void setupChargesAdapter(String chargeText, String presentageText) {
		if(chargesAdapter == null) {
			chargesAdapter = new CheckoutChargesAdapter(activity, taxes, chargeText, presentageText);
			chargesListView.setAdapter(chargesAdapter);
		}
	}

	private void refreshCartState() {
		if (isPaymentInProgress()) {
			if (cartItems.size() == 0) {
				activity.performBackPressed(false);
			}
		} else {
			// An emptied fresh cart zeroes the activity's totals before leaving checkout.
			if (subItems.size() == 0) {
				activity.updateCartTotals(0, 0);
                // When shouldCloseCheckout is true the back press runs twice, leaving checkout and
                // the screen beneath it.
                if(activity.shouldCloseCheckout()) {
                    activity.performBackPressed(false);
                }
				activity.performBackPressed(false);
			}
		}
	}

	private void checkDeliveryAddress() {
		if (HomeUtil.findSavedAddress(activity, activity.getSelectedAddress(), false) != null) {
			hasOrderAddress = true;
		}
	}

	/**
	 * Each matching response type triggers its own back press, so several can run in one call; the
	 * forced flag also asks the cart to refresh.
	 */
	private void updateSliderState(boolean forceSetSliderTextToSlide) {
		if (forceSetSliderTextToSlide) {
			activity.setSlideText(activity.getDefaultSlideText());
		}
		if (activity.getVendorResponse() != null) {
			if (forceSetSliderTextToSlide) {
				activity.setRefreshCart(true);
			}
			activity.performBackPressed(false);
		}
		if (activity.getMealsResponse() != null) {
			if (forceSetSliderTextToSlide) {
				activity.setRefreshCart(true);
			}
			activity.performBackPressed(false);
		}
		if (forceSetSliderTextToSlide) {
			activity.setRefreshCart(true);
		}
		activity.performBackPressed(false);
	}

	private void updateDeliverySlots() {
		if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getDeliverySlotsInfo() != null
				&& activity.getUserCheckoutResponse().getDeliverySlotsInfo().getDeliverySlots() != null) {
			// Slots are rebuilt from the latest response on every call.
			availableSlots.clear();
			// An inactive selection is dropped first, so the search below only ever looks for an
			// active slot.
			if (activity.getSelectedSlot() != null && activity.getSelectedSlot().getIsActiveSlot() != 1) {
				activity.setSelectedSlot(null);
			}
			if (activity.getSelectedSlot() != null) {
				boolean exists = false;
				for (DeliverySlot deliverySlot : activity.getUserCheckoutResponse().getDeliverySlotsInfo().getDeliverySlots()) {
					// Relies on Slot equality through contains; a selected slot no longer offered
					// by the server is cleared.
					if (deliverySlot.getSlots().contains(activity.getSelectedSlot())) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					activity.setSelectedSlot(null);
				}
			}
			for (DeliverySlot deliverySlot : activity.getUserCheckoutResponse().getDeliverySlotsInfo().getDeliverySlots()) {
				for (Slot slot : deliverySlot.getSlots()) {
					slot.setSlotViewType(SlotViewType.SLOT_TIME);
					slot.setDayName(deliverySlot.getDayName());
					// pick the first active slot when no active slot is selected yet
					if (activity.getSelectedSlot() == null || activity.getSelectedSlot().getIsActiveSlot() != 1) {
						if (slot.getIsActiveSlot() == 1) {
							activity.setSelectedSlot(slot);
						}
					}
					availableSlots.add(slot);
				}
			}
			if (availableSlots.size() == 0) {
				emptySlotsText.setVisibility(View.VISIBLE);
			} else {
				emptySlotsText.setVisibility(View.GONE);
			}
			deliverySlotsAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Delivery charge shown at checkout. For type 2 the server's delivery charge wins, then the
	 * pickup charge, then the vendor menu's rule for the cart total.
	 */
	private double computePayableAmount() {
		double pAmount;
		if (deliveryType == 2) {
			if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getDeliveryInfo().getDeliveryCharges() != null) {
				pAmount = activity.getUserCheckoutResponse().getDeliveryInfo().getDeliveryCharges();
			} else if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getPickupInfo() != null
					&& activity.getUserCheckoutResponse().getPickupInfo().getCharges() != null) {
				pAmount = activity.getUserCheckoutResponse().getPickupInfo().getCharges();
			} else {
				pAmount = activity.getVendorMenuResponse().getDeliveryInfo().getDeliveryCharges(deliveryType, getTotalAmount(false));
			}
		} else {
			if (activity.getVendorMenuResponse() != null && activity.getVendorMenuResponse().getDeliveryInfo() != null) {
				pAmount = activity.getVendorMenuResponse().getDeliveryInfo().getDeliveryCharges(deliveryType, getTotalAmount(false));
			} else {
				// Other types prefer the vendor menu's rule; without it the fresh categories rule
				// is used, but a server charge in the checkout response overrides it.
				pAmount = activity.getFreshCategoriesResponse().getDeliveryInfo().getDeliveryCharges(deliveryType, getTotalAmount(false));
				if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getDeliveryInfo().getDeliveryCharges() != null) {
					pAmount = activity.getUserCheckoutResponse().getDeliveryInfo().getDeliveryCharges();
				}
			}
		}
		// A user without an active subscription who is shown a subscription offer (non-null
		// description) is charged the offer's delivery charge instead, truncated to a whole
		// number, e.g. 29.9 becomes 29.0.
		if(!Data.userData.isSubscriptionActive() && activity.getUserCheckoutResponse()!=null && activity.getUserCheckoutResponse().getSubscriptionInfo()!=null
				&& activity.getUserCheckoutResponse().getSubscriptionInfo().getDescription()!=null
				&& activity.getUserCheckoutResponse().getSubscriptionInfo().getDeliveryCharges()!=null){
			pAmount = activity.getUserCheckoutResponse().getSubscriptionInfo().getDeliveryCharges().intValue();
		}
		return pAmount;
	}


	private void updatePaymentOptionsUi() {
		try {
            // The stored option is mapped through account availability first, so an option the
            // user can no longer use is replaced before the UI is drawn.
            activity.setPaymentOption(MyApplication.getInstance().getWalletCore().getPaymentOptionFromInt(
					MyApplication.getInstance().getWalletCore().getPaymentOptionAccAvailability(activity.getPaymentOption().getOrdinal())));

			if (stripeCardAdapter != null) {
				stripeCardAdapter.clearSelection();
			}

			if (payStackCardAdapter != null) {
				payStackCardAdapter.clearSelection();
			}

			// A cash-only vendor or default mode forces cash regardless of the saved option; a
			// lookup failure here leaves the option unchanged.
			try {
				if (isPaymentInProgress()) {
					if (activity.getSelectedVendor().getApplicablePaymentMode() == ApplicablePaymentMode.CASH.getOrdinal()) {
						activity.setPaymentOption(PaymentOption.CASH);
					}
				} else {
					if (getDefaultPaymentMode() == ApplicablePaymentMode.CASH.getOrdinal()) {
						activity.setPaymentOption(PaymentOption.CASH);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (promoCouponsAdapter != null && promoCoupons != null && promoCoupons.size() > 0) {
				if (applySavedCoupon()) {
					promoCouponsAdapter.notifyDataSetChanged();
				}
			}

			paytmValueView.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getPaytmBalanceStr()));
			paytmValueView.setTextColor(Data.userData.getPaytmBalanceColor(activity));

			jugnooCashAmountText.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getMobikwikBalanceStr()));
			jugnooCashAmountText.setTextColor(Data.userData.getMobikwikBalanceColor(activity));

			freeChargeAmountText.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getFreeChargeBalanceStr()));
			freeChargeAmountText.setTextColor(Data.userData.getFreeChargeBalanceColor(activity));

			if (Data.userData.getPaytmEnabled() == 1) {
				paytmValueView.setVisibility(View.VISIBLE);
				addPaytmIcon.setVisibility(View.GONE);
			} else {
				paytmValueView.setVisibility(View.GONE);
				addPaytmIcon.setVisibility(View.VISIBLE);
			}
			if (Data.userData.getMobikwikEnabled() == 1) {
				jugnooCashAmountText.setVisibility(View.VISIBLE);
				addMobikwikIcon.setVisibility(View.GONE);
			} else {
				jugnooCashAmountText.setVisibility(View.GONE);
				addMobikwikIcon.setVisibility(View.VISIBLE);
			}

			if (Data.userData.getFreeChargeEnabled() == 1) {
				freeChargeAmountText.setVisibility(View.VISIBLE);
				addFreeChargeIcon.setVisibility(View.GONE);
			} else {
				freeChargeAmountText.setVisibility(View.GONE);
				addFreeChargeIcon.setVisibility(View.VISIBLE);
			}
			if (Data.getPayData() != null && Data.getPayData().getPay().getHasVpa() == 1) {
				addJugnooPayIcon.setVisibility(View.GONE);
			} else {
				addJugnooPayIcon.setVisibility(View.VISIBLE);
			}

			// All radios are reset to deselected before the single selected one is set, so exactly
			// one shows selected unless a card adapter handles selection itself.
			final int deselected = R.drawable.ic_radio_button_normal, selected = R.drawable.ic_radio_button_selected;

			paytmRadio.setImageResource(deselected);
			stripeRadio.setImageResource(deselected);
			payStackCardIcon.setImageResource(deselected);
			mobikwikRadio.setImageResource(deselected);
			freeChargeRadio.setImageResource(deselected);
			jugnooPayRadio.setImageResource(deselected);
			cashRadio.setImageResource(deselected);
			imageViewTip.setImageResource(deselected);
			imageViewSlot.setImageResource(deselected);
			iciciUpiRadio.setImageResource(deselected);

			if (activity.getPaymentOption() == PaymentOption.PAYTM) {
				paytmRadio.setImageResource(selected);

			} else if (activity.getPaymentOption() == PaymentOption.STRIPE_CARDS) {
				// When a card list exists the default card is highlighted in the list instead of
				// the generic card radio.
				if (stripeCardAdapter != null) {
					stripeCardAdapter.selectDefaultCard();
				} else {
					stripeRadio.setImageResource(selected);
				}

			} else if (activity.getPaymentOption() == PaymentOption.PAY_STACK_CARD) {
				if (payStackCardAdapter != null) {
					payStackCardAdapter.selectDefaultCard();
				} else {
					payStackCardIcon.setImageResource(selected);
				}

			} else if (activity.getPaymentOption() == PaymentOption.MOBIKWIK) {
				mobikwikRadio.setImageResource(selected);

			} else if (activity.getPaymentOption() == PaymentOption.FREECHARGE) {
				freeChargeRadio.setImageResource(selected);

			} else if (activity.getPaymentOption() == PaymentOption.JUGNOO_PAY) {
				jugnooPayRadio.setImageResource(selected);
			} else if (activity.getPaymentOption() == PaymentOption.RAZOR_PAY) {
				// RAZOR_PAY lights the slot row if UPI was picked earlier in this fragment
				// (isLoading), otherwise the tip row; once set, isLoading is never cleared here.
				if (isLoading) {
					imageViewSlot.setImageResource(selected);
				} else {
					imageViewTip.setImageResource(selected);
				}
			} else if (activity.getPaymentOption() == PaymentOption.UPI_RAZOR_PAY) {
				isLoading = true;
				imageViewSlot.setImageResource(selected);
			} else if (activity.getPaymentOption() == PaymentOption.ICICI_UPI) {
				iciciUpiRadio.setImageResource(selected);
			} else {
				cashRadio.setImageResource(selected);
			}

			// The VPA field and its label appear only for ICICI UPI.
			editTextVpa.setVisibility(activity.getPaymentOption() == PaymentOption.ICICI_UPI ? View.VISIBLE : View.GONE);
			iciciLabelText.setVisibility(activity.getPaymentOption() == PaymentOption.ICICI_UPI ? View.VISIBLE : View.GONE);

			updatePriceAndMinOrder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
