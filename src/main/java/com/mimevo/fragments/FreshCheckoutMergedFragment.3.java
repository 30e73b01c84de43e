package com.mimevo.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.Gson;
import com.mimevo.adapters.BecomeStarAdapter;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.analytics.GAUtils;
import com.mimevo.commoncalls.ApiCancelOrder;
import com.mimevo.datastructure.ApplicablePaymentMode;
import com.mimevo.dialogs.CheckoutPriceMismatchDialog;
import com.mimevo.dialogs.CheckoutRequestPaymentDialog;
import com.mimevo.dialogs.OrderCompleteReferralDialog;
import com.mimevo.enums.IciciPaymentOrderStatus;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.FreshOrderCompleteDialog;
import com.mimevo.home.FreshWalletBalanceLowDialog;
import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.common.IciciPaymentRequestStatus;
import com.mimevo.retrofit.model.menus.Charges;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.widgets.MySpinner;
import production.movex.customer.R;

import retrofit.Callback;

public class FreshCheckoutMergedFragment extends Fragment implements DeliverySlotsAdapter.Callback,
		FreshCartItemsAdapter.Callback,
		PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

	private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();

	private RecyclerView cardsRecycler;
	private RecyclerView chargesRecyclerView;
	private View dividerView;
	private CheckoutChargesAdapter chargesAdapter;
	private NonScrollListView cartListView;
	private TextView payableText, amountText;
	private TextView cartItemsCountText;
	private TextView starTitleText;
	private boolean isLoading;
	private LinearLayout cartExpansionLayout;
	private RelativeLayout cartTopLayout;
	private int cartItemCount;
	private MenusCartItemsAdapter menusCartAdapter;
	private ImageView arrowImage, cartSepIcon;
	private NonScrollListView chargesListView;
	private CardView cardViewSummary;
	private CardView becomeStarCard;
	private RelativeLayout relativeLayoutTips;


	private CheckoutRequestPaymentDialog paymentRequestDialog;

	private RelativeLayout cashLayout, paytmLayout, mobikwikLayout, freeChargeLayout, jugnooPayLayout, otherModesLayout;
	private RelativeLayout iciciUpiLayout, contentLayout;
	private RelativeLayout deliveryAddressLayout;
	private FreshActivity activity;

	private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();

	private double subtotal = 0, couponDiscount = 0;
	private List<Product> analyticsProducts = new ArrayList<>();
	private ArrayList<Item> cartItems = new ArrayList<>();
	private String checkoutToken = "", checkoutReference = "";

	private ApiFetchWalletBalance walletBalanceApi = null;
	HashMap<String, Object> extraParams = new HashMap<>();
	private RelativeLayout.LayoutParams sliderLayoutParams;
	private int deliveryType;
	private ImageView addPaytmIcon, addMobikwikIcon, addFreeChargeIcon, addJugnooPayIcon;
	private ApiCancelOrder cancelOrderApi;
	private BecomeStarAdapter becomeStarAdapter;
	private MySpinner spinner;
	private String subscriptionJson;
	private static final IntentFilter iciciStatusFilter = new IntentFilter("INTENT_ICICI_PAYMENT_STATUS_UPDATE");

	private String iciciUpiId;

	private boolean paymentInProgress;

	private Callback<IciciPaymentRequestStatus> iciciStatusCallback;

	private IciciPaymentOrderStatus iciciOrderStatus;
	private CheckoutPriceMismatchDialog priceMismatchDialog;

	private long statusPollInterval = 30000L;
	private long statusPollTimeout = 240000L;

	// Checks the ICICI payment status and schedules itself again after statusPollInterval
	private Runnable statusPollRunnable = new Runnable() {
		@Override
		public void run() {
			fetchIciciPaymentStatus();
			activity.getHandler().postDelayed(this, statusPollInterval);
		}
	};

	/**
	 * deliveryType 4, 2, 8 and 1 map to a product_type. Any other value sends the event without
	 * that key.
	 */
	private void logPurchaseEvent(HashMap<String, String> analyticParams, PlaceOrderResponse response) {
		try {
			Bundle params = new Bundle();
			if(analyticParams!=null) {
				Set<String> analyticsKeys = analyticParams.keySet();
				for (String key : analyticsKeys) {
					params.putString(key, analyticParams.get(key));
				}
			}
			params.putString("order_id", String.valueOf(response.getOrderId()));
			params.putString("amount", String.valueOf(response.getAmount()));
			if (this.deliveryType == 4) {
				params.putString("product_type", "Menus");
			} else if (this.deliveryType == 2) {
				params.putString("product_type", "Meals");
			} else if (this.deliveryType == 8) {
				params.putString("product_type", "Delivery Customer");
			} else if (this.deliveryType == 1) {
				params.putString("product_type", "Fresh");
			}

			AppEventsLogger logger = MyApplication.getInstance().getAppEventsLogger();
			logger.logPurchase(BigDecimal.valueOf(response.getAmount()),
					Currency.getInstance(getString(R.string.currency_code)), params);
			Log.i("FreshCheckout>>>>>>>>", "fb logPurchase bundle>" + params.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * While a payment is in progress the vendor's applicable mode decides which options show.
	 * Otherwise the mode from the checkout response is used.
	 */
	private void refreshPaymentOptions() {
		try {
			if (isPaymentInProgress()) {
				applyPaymentModeVisibility(this.activity.getVendor().getApplicablePaymentMode());
			} else {
				applyPaymentModeVisibility(getDefaultPaymentMode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fetchWalletBalance() {
		try {
			// One instance is built lazily and reused. Success and failure both refresh the
			// selected option and the payment views the same way.
			if (walletBalanceApi == null) {
				walletBalanceApi = new ApiFetchWalletBalance(activity, new ApiFetchWalletBalance.Callback() {
					@Override
					public void onFailure() {
						try {
							activity.setSelectedPaymentOption(getSelectedPaymentOption());
							populatePaymentOptions();
							updatePaymentOptionsUi();
							activity.refreshPaymentViews();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRetry(View v) {

					}

					@Override
					public void onNoRetry(View v) {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onSuccess() {
						try {
							activity.setSelectedPaymentOption(getSelectedPaymentOption());
							populatePaymentOptions();
							updatePaymentOptionsUi();
							activity.refreshPaymentViews();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			walletBalanceApi.getBalance(true, false, this.activity.getCurrentLatLng2());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every option is made visible first, so a mode applied earlier does not leave layouts hidden.
	 * CASH then hides all non-cash options, and ONLINE hides only cash. Any other value leaves
	 * everything visible.
	 */
	private void applyPaymentModeVisibility(int applicablePaymentMode) {
		cashLayout.setVisibility(View.VISIBLE);
		paytmLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		mobikwikLayout.setVisibility(View.VISIBLE);
		freeChargeLayout.setVisibility(View.VISIBLE);
		jugnooPayLayout.setVisibility(View.VISIBLE);
		otherModesLayout.setVisibility(View.VISIBLE);
		relativeLayoutTips.setVisibility(View.VISIBLE);
		iciciUpiLayout.setVisibility(View.VISIBLE);
		cardsRecycler.setVisibility(View.VISIBLE);

		if (applicablePaymentMode == ApplicablePaymentMode.CASH.getOrdinal()) {
			paytmLayout.setVisibility(View.GONE);
			mobikwikLayout.setVisibility(View.GONE);
			freeChargeLayout.setVisibility(View.GONE);
			jugnooPayLayout.setVisibility(View.GONE);
			otherModesLayout.setVisibility(View.GONE);
			relativeLayoutTips.setVisibility(View.GONE);
			iciciUpiLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			cardsRecycler.setVisibility(View.GONE);
		} else if (applicablePaymentMode == ApplicablePaymentMode.ONLINE.getOrdinal()) {
			cashLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The field list is cleared and refilled. The local list declared below shadows the field, so
	 * this. is needed wherever the field is meant.
	 */
	private void loadPromoCoupons(int applicablePaymentMode, ProductType productType) {
		if(promoCoupons == null) promoCoupons = new ArrayList<>();
		promoCoupons.clear();

		ArrayList<PromoCoupon> promoCoupons = Data.userData.getCoupons(productType,
				activity, false);
		if (promoCoupons != null) {
			// Only the first hidden coupon is removed. The break also keeps the loop from running
			// on indexes shifted by the removal.
			for (int i = 0; i < promoCoupons.size(); i++) {
				if (promoCoupons.get(i).isHidden()) {
					promoCoupons.remove(promoCoupons.get(i));
					break;
				}
			}
		}

		// In cash-only mode, only coupons whose payment option maps to cash are kept.
		if (applicablePaymentMode == ApplicablePaymentMode.CASH.getOrdinal()) {
			for (PromoCoupon promoCoupon : promoCoupons) {
				if (MyApplication.getInstance().getWalletCore().getPaymentOptionFromCoupon(promoCoupon)
						== PaymentOption.CASH.getOrdinal()) {
					this.promoCoupons.add(promoCoupon);
				}
			}
		} else {
			this.promoCoupons.addAll(promoCoupons);
		}
	}

	/**
	 * The discount is taken only when pay info exists, its status is above -1 and the discount is
	 * positive. Every other case, including an exception, sets it to 0.
	 */
	private void loadWalletDiscount() {
		try {
			if (activity.getJugnooPayInfo() != null
					&& activity.getJugnooPayInfo().getStatus() > -1) {
				if (activity.getJugnooPayInfo().getDiscount() != null
						&& activity.getJugnooPayInfo().getDiscount() > 0) {
					couponDiscount = activity.getJugnooPayInfo().getDiscount();
				} else {
					couponDiscount = 0;
				}
			} else {
				couponDiscount = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			couponDiscount = 0;
		}
	}


	/**
	 * The Facebook event has its own try block, so a failure there does not stop the Analytics
	 * purchase from being sent.
	 */
	private void trackPurchase(PlaceOrderResponse placeOrderResponse) {
		try {
			extraParams.put("Charged ID", placeOrderResponse.getOrderId());
			ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
					.setTransactionId(String.valueOf(placeOrderResponse.getOrderId()))
					.setTransactionAffiliation("Fresh Store")
					.setTransactionRevenue(placeOrderResponse.getAmount())
					.setTransactionTax(0)
					.setTransactionShipping(0);

			try {
				AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
				Bundle params = new Bundle();
				params.putString("fb_currency", getString(R.string.currency_code));
				params.putString("fb_content_type", "product");
				params.putString("fb_content_id", String.valueOf(placeOrderResponse.getOrderId()));
				logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, placeOrderResponse.getAmount(), params);
			} catch (Exception ignored) {
			}

			GAUtils.addProducts(4, analyticsProducts);
			GAUtils.sendPurchase(analyticsProducts, productAction);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetSlider() {
		animateSlider(sliderLayoutParams.getMarginStart(), 0f);
		activity.rlSliderContainer.setBackgroundResource(R.drawable.bg_rectangle_gradient_normal);
		activity.relativeLayoutSlider.setBackgroundResource(R.drawable.capsule_slider_color_bg);
		activity.sliderText.setVisibility(View.VISIBLE);
		// The overlay stays opaque when the view is tagged "Disabled", and is transparent
		// otherwise.
		activity.viewAlpha.setAlpha(activity.viewAlpha.getTag() != null && activity.viewAlpha.getTag().equals("Disabled") ? 1f : 0f);
	}

	/**
	 * Computes one charge's amount. Any charges it depends on are computed first, recursively, and
	 * added into baseCharge. A dependency id that is not found in chargesList makes indexOf return
	 * -1, so get throws; that dependency is then skipped and counts as zero.
	 */
	private Double calculateCharge(Charges currentCharge, List<Charges> chargesList) {
		double price = getTotalAmount(false);
		// With applyAfterDiscount == 1 the percentage is taken on the subtotal after the discount.
		// For example, a subtotal of 500 with a discount of 50 gives a base of 450.
		if(currentCharge.getApplyAfterDiscount() == 1){
			price = price - getTotalDiscount();
		}
		Double baseCharge = 0.0;
		// A dependency chain that loops back to this charge recurses without end. Charge ids must
		// form no cycle.
		for (int i = 0; i < currentCharge.getDependentChargeIds().size(); i++) {
			try {
				Charges charge = chargesList.get(chargesList.indexOf(new Charges(currentCharge.getDependentChargeIds().get(i))));
				baseCharge = baseCharge + calculateCharge(charge, chargesList);
			} catch (Exception ignored) {
			}

		}
		// Subtotal-level percent: (price + baseCharge) * value / 100. With price 450, baseCharge
		// 20 and value 5, that is 23.5. A flat charge ignores price and adds value to baseCharge.
		if (currentCharge.getType() == Charges.ChargeType.SUBTOTAL_LEVEL.getOrdinal()) {
			if (currentCharge.getIsPercent() == 1) // % charge
				return (price + baseCharge) * (Double.parseDouble(currentCharge.getValue()) / 100.0);
			else // flat charge
				return baseCharge + Double.parseDouble(currentCharge.getValue());
		} else if (currentCharge.getType() == Charges.ChargeType.ITEM_LEVEL.getOrdinal()) {
			// Item-level charge: value is a tax key. Each cart item whose taxes hold that key,
			// compared case-insensitively, adds its own share. Items without the key add nothing.
			Double taxAmount = 0d;
			for (Item item : cartItems) {
				Tax foundTax = null;
				for (int t = 0; t < item.getTaxes().size(); t++) {
					if (item.getTaxes().get(t).getKey().equalsIgnoreCase(currentCharge.getValue())) {
						foundTax = item.getTaxes().get(t);
						break;
					}
				}
				if (foundTax != null) {
					// Percent uses the item's total price times its quantity. Flat uses quantity
					// times the tax value, so 3 units at a flat 2 add 6.
					if (currentCharge.getIsPercent() == 1) // % charge
						taxAmount = taxAmount + (item.getTotalPriceWithQuantity()) * (foundTax.getValue() / 100.0);
					else // flat charge
						taxAmount = taxAmount + (item.getTotalQuantity() * foundTax.getValue());
				}
			}
			// Dependent charges are scaled by getPercentValue() here, not by value, because value
			// holds the tax key for this type.
			if (currentCharge.getIsPercent() == 1) // % charge
				taxAmount = taxAmount + baseCharge * (currentCharge.getPercentValue() / 100.0);
			else // flat charge
				taxAmount = taxAmount + baseCharge;
			return taxAmount;
		}
		// Charge types other than subtotal-level and item-level contribute nothing.
		return 0.0;
	}

	private void setSliderConfirmed() {
		activity.relativeLayoutSlider.setBackgroundResource(R.drawable.capsule_slider_confirm_color_bg);
		activity.rlSliderContainer.setBackgroundResource(R.color.slider_green);
		activity.sliderText.setVisibility(View.GONE);
		activity.viewAlpha.setAlpha(1f);
	}

	/**
	 * The card shows only when subscription data is enabled, the user has no active subscription
	 * and the checkout response asks for it. Empty titles and texts fall back to string resources.
	 */
	private void setupBecomeStar(){
		if (Data.userData.getShowSubscriptionData() == 1 && !Data.userData.isSubscriptionActive()
				&& activity.getUserCheckoutResponse().getShowStarSubscriptions() == 1) {
			if (activity.getUserCheckoutResponse().getStarSubscriptionTitle() == null
					|| activity.getUserCheckoutResponse().getStarSubscriptionTitle().equalsIgnoreCase(""))
				starTitleText.setText(activity.getString(R.string.become_a_jugnoo_star, activity.getString(R.string.app_name)));
			else
				starTitleText.setText(activity.getUserCheckoutResponse().getStarSubscriptionTitle());
			if (activity.getUserCheckoutResponse().getStarSubscriptionText() == null
					|| activity.getUserCheckoutResponse().getStarSubscriptionText().equalsIgnoreCase(""))
				amountText.setText(activity.getResources().getString(R.string.add_to_avail_unlimited_free_deliveries));
			else
				amountText.setText(activity.getUserCheckoutResponse().getStarSubscriptionText());
			becomeStarCard.setVisibility(View.VISIBLE);
			becomeStarAdapter = new BecomeStarAdapter(getActivity(), Data.userData.getSubscriptionData().getSubscriptions());
			spinner.setAdapter(becomeStarAdapter);
			// Until the user picks one, the first subscription is the one stored. This needs a
			// non-empty subscription list.
			subscriptionJson = new Gson().toJson(Data.userData.getSubscriptionData().getSubscriptions().get(0));
			// This listener fires even when the same item is picked again, so the stored JSON and
			// the analytics event always follow the latest selection.
			spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
					SubscriptionData.Subscription item = Data.userData.getSubscriptionData().getSubscriptions().get(pos);
					subscriptionJson = new Gson().toJson(item);
					GAUtils.event(activity.getGaCategory(), "Checkout Subscription Modified ", item.getDescription());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			becomeStarCard.setVisibility(View.GONE);
		}
	}

	/**
	 * BOTH is the fallback. Fresh (deliveryType 1) uses a non-null freshInfo mode, and Meals
	 * (deliveryType 2) uses a mealsInfo mode other than -1.
	 */
	private int getDefaultPaymentMode() {
		int applicablePaymentMode = ApplicablePaymentMode.BOTH.getOrdinal();
		if (deliveryType == 1 && activity.getUserCheckoutResponse() != null
				&& activity.getUserCheckoutResponse().getFreshInfo().getApplicablePaymentMode() != null) {
			return activity.getUserCheckoutResponse().getFreshInfo().getApplicablePaymentMode();
		}
		if (deliveryType == 2 && activity.getUserCheckoutResponse() != null
				&& activity.getUserCheckoutResponse().getMealsInfo().getApplicablePaymentMode() != -1) {
			return activity.getUserCheckoutResponse().getMealsInfo().getApplicablePaymentMode();
		}
		return applicablePaymentMode;
	}

	/**
	 * Maps 2, 4 and 8 to Meals, Menus and Delivery Customer; anything else is Fresh. Menus and
	 * Delivery Customer orders are unscheduled and never read the slot. Other types need a
	 * non-null slot.
	 */
	public static void showOrderComplete(PlaceOrderResponse placeOrderResponse, Integer productTypeAlign, FreshActivity activity, OrderCompletDialog dialog) {
		Slot slot = placeOrderResponse.getSlot();
		String vendorName = placeOrderResponse.getRestaurantName();
		int productTypeOrdinal = productTypeAlign == 2 ? ProductType.MEALS.getOrdinal() :
				productTypeAlign == 4 ? ProductType.MENUS.getOrdinal() :
						productTypeAlign == 8 ? ProductType.DELIVERY_CUSTOMER.getOrdinal() :
								ProductType.FRESH.getOrdinal();
		String startEndTime = "";
		String date = "";
		boolean isScheduled = true;
		if (productTypeAlign == 4 || productTypeAlign == 8) {
			isScheduled = false;
		} else {
			startEndTime = DateOperations.formatTime(slot.getStartTime(), false) +
					" - " + DateOperations.formatTime(slot.getEndTime(), false);
			date = slot.getDayName();
		}

		// The dialog is shown only when its type matches the branch; otherwise nothing is shown.
		// The screen view is tracked either way.
		if (placeOrderResponse.getReferralPopupContent() == null) {
			if (dialog instanceof FreshOrderCompleteDialog) {
				((FreshOrderCompleteDialog) dialog).show(String.valueOf(placeOrderResponse.getOrderId()),
						startEndTime, date, isScheduled, vendorName, placeOrderResponse, productTypeAlign, "");
			}
			GAUtils.trackScreenView(productTypeOrdinal + "Order Placed ");
		} else {
			if (dialog instanceof OrderCompleteReferralDialog) {
				((OrderCompleteReferralDialog) dialog).show(true, startEndTime, date,
						activity.getResources().getString(R.string.thank_you_for_placing_order_menus_format, vendorName),
						placeOrderResponse.getReferralPopupContent(), -1, placeOrderResponse.getOrderId(),
						productTypeOrdinal);
			}
			GAUtils.trackScreenView(productTypeOrdinal + "Order Placed Referral ");
		}
	}

	private float getSliderMargin() {
		return ((RelativeLayout.LayoutParams) activity.relativeLayoutSlider.getLayoutParams()).getMarginStart();
	}

	private void showPaymentRequestDialog(String qrString, long expireTime, ArrayList<String> accountDetails, Long orderId) {

		// The dialog is created once and reused. setData replaces its data and listener on every
		// call.
		if (paymentRequestDialog == null)
			paymentRequestDialog = CheckoutRequestPaymentDialog.init(activity);
		paymentRequestDialog.setData(qrString, orderId, expireTime, accountDetails, new CheckoutRequestPaymentDialog.CheckoutRequestPaymentListener() {
			@Override
			public void onRefreshClick() {
				fetchIciciPaymentStatus();
			}

			@Override
			public void onTimerComplete() {
				// The flag is cleared and polling stopped before the last status fetch, so the
				// timer's final check does not schedule more polls.
				paymentInProgress = false;
				activity.getHandler().removeCallbacks(statusPollRunnable);
				fetchIciciPaymentStatus();
			}

			@Override
			public void onCancelOrder(String type) {
				if (activity.getPlaceOrderResponse() != null) {
					if (cancelOrderApi == null) {
						cancelOrderApi = new ApiCancelOrder(getActivity(), new ApiCancelOrder.Callback() {
							@Override
							public void onFailure() {

							}

							@Override
							public void onRetry(View v) {

							}

							@Override
							public void onNoRetry(View v) {

							}

							@Override
							public void onSuccess(String orderId) {
								handlePaymentStatus(IciciPaymentOrderStatus.CANCELLED, orderId);
							}
						});
					}
					// The product type sent with the cancel request depends on
					// isPaymentInProgress(): MENUS while a payment is in progress, FRESH
					// otherwise.
					cancelOrderApi.cancelOrder(activity.getPlaceOrderResponse().getOrderId(),
							Prefs.with(activity).getString("last_opened_client_id", Config.getDefaultClientId()),
							-1,
							isPaymentInProgress() ?
									ProductType.MENUS.getOrdinal() :
									ProductType.FRESH.getOrdinal(), type, "");

				}
			}
		}, iciciUpiId);
		paymentRequestDialog.show();
	}

	private PaymentOption getSelectedPaymentOption() {
		return MyApplication.getInstance().getWalletCore().getDefaultPaymentOption();
	}

	/**
	 * A wallet that is enabled gets the low-balance dialog, from which recharge can be opened. For
	 * any other case recharge opens directly.
	 */
	private void checkWalletBalanceAndPay(final PaymentOption paymentOption) {
		try {
			FreshWalletBalanceLowDialog.Callback callback = new FreshWalletBalanceLowDialog.Callback() {
				@Override
				public void onRechargeNowClicked() {
					openWalletRecharge(paymentOption);
				}

				@Override
				public void onCancelClicked() {
				}
			};
			if (paymentOption == PaymentOption.PAYTM
					&& Data.userData.getPaytmEnabled() == 1) {
				// Shortfall shown in the dialog. The amount to pay is rounded up before
				// subtracting, and the difference is rounded up again. For example, a balance of
				// 120.4 and an amount of 150.2 give ceil(120.4 - 151) = -30.
				String balAmount = Utils.getMoneyDecimalFormat().format(Math.ceil
						(Data.userData.getPaytmBalance() - Math.ceil(getAmountToPay())));
				new FreshWalletBalanceLowDialog(activity, callback)
						.show(R.string.dont_have_enough_paytm_balance, balAmount,
								checkoutToken, checkoutReference,
								R.drawable.ic_paytm_big);
			} else if (paymentOption == PaymentOption.MOBIKWIK
					&& Data.userData.getMobikwikEnabled() == 1) {
				String balAmount = Utils.getMoneyDecimalFormat().format(Math.ceil
						(Data.userData.getMobikwikBalance() - Math.ceil(getAmountToPay())));
				new FreshWalletBalanceLowDialog(activity, callback)
						.show(R.string.dont_have_enough_mobikwik_balance, balAmount,
								checkoutToken, checkoutReference,
								R.drawable.ic_mobikwik_big);
			} else if (paymentOption == PaymentOption.FREECHARGE
					&& Data.userData.getFreeChargeEnabled() == 1) {
				String balAmount = Utils.getMoneyDecimalFormat().format(Math.ceil
						(Data.userData.getFreeChargeBalance() - Math.ceil(getAmountToPay())));
				new FreshWalletBalanceLowDialog(activity, callback)
						.show(R.string.dont_have_enough_freecharge_balance, balAmount,
								checkoutToken, checkoutReference,
								R.drawable.ic_freecharge_big);

			} else {
				openWalletRecharge(paymentOption);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Amount before any discount. The selected tip is added only when asked for, when the user has
	 * no active subscription and when tip options exist.
	 */
	private double getTotalAmount(boolean includeTip) {
		double totalAmount = subtotal;
		if (includeTip && !Data.userData.isSubscriptionActive() && activity.getUserCheckoutResponse() != null
				&& activity.getUserCheckoutResponse().getTipInfo() != null
				&& activity.getUserCheckoutResponse().getTipInfo().getTipOptions() != null) {
			totalAmount += activity.getUserCheckoutResponse().getTipInfo().getSelectedTip();
		}

		return totalAmount;
	}

	private float getSliderWidth() {
		return ((RelativeLayout.LayoutParams) activity.tvSlide.getLayoutParams()).width;
	}

}
