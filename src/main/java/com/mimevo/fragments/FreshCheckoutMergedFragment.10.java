package com.mimevo.fragments;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.analytics.GAUtils;
import com.mimevo.bus.AddressAdded;
import com.mimevo.dialogs.CheckoutPriceMismatchDialog;
import com.mimevo.dialogs.CheckoutRequestPaymentDialog;
import com.mimevo.enums.IciciPaymentOrderStatus;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.wallet.WalletCore;
import product.clicklabs.jugnoo.widgets.MySpinner;

public class FreshCheckoutMergedFragment extends Fragment implements DeliverySlotsAdapter.Callback,
		FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback,
		MenusCartItemsAdapter.Callback {
	private static final IntentFilter iciciStatusFilter = new IntentFilter("INTENT_ICICI_PAYMENT_STATUS_UPDATE");
	private FreshActivity activity;
	private Bus bus;

	// Icici Build fields
	private IciciPaymentOrderStatus iciciOrderStatus;
	// Refreshes the payment option and the checkout when the wallet is updated
	private BroadcastReceiver iciciStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Calls onResume directly so a wallet update re-runs the full refresh, including the
			// delayed checkout reload.
			activity.updatePaymentOption(getSelectedPaymentOption());
			onResume();
		}
	};
	private CheckoutRequestPaymentDialog paymentRequestDialog;
	private boolean paymentInProgress;
	private OrderCompletDialog orderCompleteDialog;
	private CheckoutPriceMismatchDialog priceMismatchDialog;

	private RelativeLayout addressContainer;
	private RecyclerView cartRecyclerView;
	private RecyclerView chargesRecyclerView;

	private MySpinner spinner;
	private TextView payableText;
	private CardView becomeStarCard;

	// Data fields
	private boolean cartChanged;
	private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
	private boolean isFirstLoad = false;
	/**
	 * Starts as a CouponInfo with id -1 and an empty title, so promoCoupon is never null when
	 * applyCoupon falls back to it.
	 */
	private PromoCoupon promoCoupon = new CouponInfo(-1, "");
	private int deliveryType;
	private SubscriptionData.Subscription subscription = null;
	private CheckoutChargesAdapter chargesAdapter;

	/**
	 * Reposts itself after each fetch, so polling continues until onPause removes it from the
	 * handler.
	 */
	private Runnable statusPollRunnable = new Runnable() {

		@Override
		public void run() {
			fetchIciciPaymentStatus();
			activity.getHandler()
					.postDelayed(this, pollIntervalMs);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		ASSL.releaseViews(addressContainer);
		System.gc();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(iciciStatusReceiver);
	}

	@Override
	public void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);
		if (!isHidden) {
			activity.setupToolbarForFragment(this);
			onResume();
			activity.setViewAlphaEnabled(cartChanged);
		} else {
			// Saves the view-alpha state when hidden; showing the fragment again restores it.
			cartChanged = activity.isViewAlphaEnabled();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.getHandler()
				.removeCallbacks(statusPollRunnable);
		if (paymentRequestDialog != null) {
			paymentRequestDialog.stopTimer();
		}
		try {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(iciciStatusReceiver2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the top fragment refreshes, so a hidden copy underneath never reloads the checkout
		// or registers receivers.
		if(activity.getTopFragment() instanceof FreshCheckoutMergedFragment) {
			try {
				activity.getHandler()
						.postDelayed(new Runnable() {
							@Override
							public void run() {
								populatePaymentOptions();
								updatePaymentOptionsUi();
								// The checkout is not reloaded while the order-complete or
								// payment-request dialog is showing, so the state behind an open
								// dialog is not replaced.
								if ((orderCompleteDialog == null || orderCompleteDialog.getDialog() == null || !orderCompleteDialog.getDialog().isShowing())
										&& (paymentRequestDialog == null || !paymentRequestDialog.isShowing()))
									loadCheckout(subscription, false);
							}
						}, 150);
				if (Data.userData != null && Data.userData.isSubscriptionActive()) {
					becomeStarCard.setVisibility(View.GONE);
				}
				// Polling restarts on resume only while a payment is in progress, and first runs 1
				// s later.
				if (paymentInProgress) {
					activity.getHandler()
							.postDelayed(statusPollRunnable, 1000);
				}
				// Resumes the dialog timer that onPause stopped, so it never runs while the
				// fragment is paused.
				if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
					paymentRequestDialog.startTimer();
				}
				LocalBroadcastManager.getInstance(getActivity())
						.registerReceiver(iciciStatusReceiver2,
								iciciStatusFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		// Registered in onStart but unregistered in onDestroyView, so stop/start cycles register
		// it again without a matching unregister.
		LocalBroadcastManager.getInstance(activity)
				.registerReceiver
						(iciciStatusReceiver, new IntentFilter("INTENT_ACTION_WALLET_UPDATE"));
		bus.register(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		bus.unregister(this);
		// The activity's refresh-cart flag is cleared on stop unless this is the first load.
		if (!isFirstLoad) {
			activity.setRefreshCart(false);
		}
		super.onStop();
	}

	@Subscribe
	public void onUpdateListEvent(AddressAdded addressAdded) {
		if (addressAdded.success) {
			updateAddressView();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity.getHandler()
				.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateAddressView();
						updateDeliveryInfo("");
						updatePriceAndMinOrder();
						fetchWalletBalance();

						// Bottom padding equals the pay bar's height, so the address area is not
						// covered by it. It is set inside the posted runnable because the bar has
						// no measured height before layout.
						addressContainer.setPaddingRelative(
								0,
								0,
								0,
								FreshCheckoutMergedFragment.this.activity.llPayViewContainer
										.getMeasuredHeight());
					}
				}, 50);
	}

	public boolean isPaymentInProgress() {
		// Reports true only for delivery types 4 and 8.
		return deliveryType == 4
				|| deliveryType == 8;
	}

	public boolean isPriceMismatchDialogShowing() {
		Dialog dialog = priceMismatchDialog;
		return dialog != null && dialog.isShowing();
	}

	@Override
	public boolean applyCoupon(final int position) {
		PromoCoupon coupon;
		// A null list or an index outside 0..size-1 falls back to the current promoCoupon and sets
		// it on the activity before it is validated.
		if (promoCoupons != null && position > -1
				&& position < promoCoupons.size()) {
			coupon = promoCoupons.get(position);
		} else {
			coupon = promoCoupon;
			activity.setPromoCoupon(coupon);
		}

		boolean couponHasBeenApplied = false;
		// An isValid of 0 shows the coupon's own message, or the terms text if that message is
		// empty, and returns false without changing the discount.
		if (coupon.getIsValid().intValue() == 0) {
			String defaultMessage = activity.getString(production.movex.customer.R.string.please_check_tnc);
			String message = TextUtils.isEmpty(coupon.getInvalidMessage()) ? defaultMessage
					: coupon.getInvalidMessage();
			DialogPopup.alertPopup(activity, "", message);
		} else {
			WalletCore walletCore = MyApplication.getInstance().getWalletCore();
			if (walletCore.isCouponValidForPayment(activity, activity.getProductType().getOrdinal(), coupon)) {
				// Coupon successfully validated
				activity.setPromoCoupon(coupon);
				couponHasBeenApplied = true;
			}
			// The wallet discount and price breakup are recalculated even when the wallet rejects
			// the coupon, so the totals follow the activity's current coupon.
			loadWalletDiscount();
			renderPriceBreakup();

			if (activity.getPromoCoupon() != null) {
				GAUtils.trackEvent(activity.getGaCategory(), "Checkout Offer Modified ",
						activity.getPromoCoupon().getTitle());
			}
		}
		return couponHasBeenApplied;
	}

	@Override
	public void applyCouponCode(String couponCode) {
		// Re-fetches the checkout with the entered coupon code
		fetchCheckout(subscription, false, couponCode);
	}

	private void onCheckoutEmptyHook() {
	}

	private void handleCheckoutResponse(UserCheckoutResponse userCheckoutResponse) {
	}

}
