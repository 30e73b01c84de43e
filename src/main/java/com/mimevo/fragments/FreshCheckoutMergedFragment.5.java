package com.mimevo.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.datastructure.ApplicablePaymentMode;
import com.mimevo.dialogs.OrderCompleteReferralDialog;
import com.mimevo.enums.IciciPaymentOrderStatus;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.FreshOrderCompleteDialog;
import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.ItemSelected;
import com.mimevo.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.adapters.StripeCardAdapter;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

import production.movex.customer.R;

public class FreshCheckoutMergedFragment extends Fragment implements DeliverySlotsAdapter.Callback,
		FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

	private FreshActivity activity;
	private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();

	private double subtotal = 0;

	private RecyclerView cartRecyclerView, cardsRecycler, chargesRecyclerView;
	private CheckoutChargesAdapter chargesAdapter;

	private TextView payableText;
	private RelativeLayout paytmLayout, freeChargeLayout, mobikwikLayout,
			cashLayout, jugnooPayLayout, razorPayLayout, iciciUpiLayout;
	private RelativeLayout relativeLayoutTips, addStripeCardLayout, addPayStackCardLayout, mainLayout;
	private LinearLayout layoutCoupon;
	private ImageView arrowImage, paytmIcon, jugnooPayRadio, cashIcon;
	private ImageView stripeCardIcon, payStackIcon, addStripeCardIcon;
	private TextView otherModesLabel, textViewAddress, stripeCardLabel, payStackCardNumberView, deliveryChargesText;
	private StripeCardAdapter stripeCardAdapter, payStackCardAdapter;
	private HashMap<String, String> lastRequestParams;
	private int orderCompleteType;

	private OrderCompletDialog orderCompleteDialog;
	private boolean isFirstLoad = false;

	private PromoCoupon promoCoupon = new CouponInfo(-1, "");

	private TextView cartTotalUndiscountView, amountText, cartItemsCountText;

	private RelativeLayout iciciUpiSaveLayout;
	private EditText editTextVpa;
	private ImageView ivSaveVpa;
	private TextView iciciLabelText, iciciHintText;
	private String iciciUpiId;

	private void startIciciUpiPayment(PlaceOrderResponse.IciciUpi iciciUpi, String iciciMerchantTxnNo) {
		// Clears any earlier status and marks payment in progress before polling starts, so checks
		// made during polling see the new state.
		this.iciciOrderStatus = null;
		paymentInProgress = true;
		this.pollTimeoutMs = iciciUpi.getTimeoutMillis();
		this.pollIntervalMs = iciciUpi.getPollIntervalMillis();
		// A start time already set is kept, so re-entering this flow for the same payment keeps
		// the original poll window instead of restarting it.
		iciciUpi.setStartTime(iciciUpi.getStartTime() == null ? System.currentTimeMillis() : iciciUpi.getStartTime());
		// Updates the stored place-order response only if one exists; the save below still runs
		// either way with whatever the activity returns.
		if (activity.getPlaceOrderResponse() != null) {
			activity.getPlaceOrderResponse().setAppType(activity.getOrderAppType());
			// paymentInProgress was set true above, so the vendor name is filled whenever an
			// opened vendor exists; otherwise it is an empty string.
			activity.getPlaceOrderResponse().setVendorName(isPaymentInProgress() && activity.getOpenedVendor() != null
					? activity.getOpenedVendor().getName() : "");
		}
		Data.savePlaceOrderResponse(activity.getPlaceOrderResponse(), activity.getAppType());
		showPaymentRequestDialog(iciciMerchantTxnNo, pollTimeoutMs, iciciUpi.getMessages(),
				iciciUpi.getStartTime() == null ? System.currentTimeMillis() : iciciUpi.getStartTime());
		// The first status check runs one interval after start, not at once; each run of
		// statusPollRunnable then schedules the next.
		activity.getHandler().postDelayed(statusPollRunnable, pollIntervalMs);
	}

	private void populatePaymentOptions() {
		try {
			ArrayList<PaymentModeConfigData> paymentModeConfigDatas = MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas();
			if (paymentModeConfigDatas != null && paymentModeConfigDatas.size() > 0) {
				layoutCoupon.setVisibility(View.VISIBLE);
				layoutCoupon.removeAllViews();
				// Views are added in the order the wallet config lists the modes, so that order
				// sets the on-screen order; disabled modes are skipped.
				for (PaymentModeConfigData data : paymentModeConfigDatas) {
					if(data.getEnabled() == 1) {
						if (data.getPaymentOption() == PaymentOption.PAYTM.getOrdinal()) {
							layoutCoupon.addView(paytmLayout);
						} else if (data.getPaymentOption() == PaymentOption.MOBIKWIK.getOrdinal()) {
							layoutCoupon.addView(mobikwikLayout);
						} else if (data.getPaymentOption() == PaymentOption.FREECHARGE.getOrdinal()) {
							layoutCoupon.addView(freeChargeLayout);
						} else if (data.getPaymentOption() == PaymentOption.CASH.getOrdinal()) {
							layoutCoupon.addView(cashLayout);
						} else if (data.getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal()) {
							layoutCoupon.addView(razorPayLayout);
							otherModesLabel.setText(data.getDisplayName());
						} else if (data.getPaymentOption() == PaymentOption.UPI_RAZOR_PAY.getOrdinal()) {
							layoutCoupon.addView(relativeLayoutTips);
							textViewAddress.setText(data.getDisplayName());
						} else if (data.getPaymentOption() == PaymentOption.ICICI_UPI.getOrdinal()) {
							layoutCoupon.addView(iciciUpiLayout);
							// The watcher is removed while the saved handle is written, so filling
							// the field in code does not fire the watcher as if the user typed.
							editTextVpa.removeTextChangedListener(upiTextWatcher);
							editTextVpa.setText(data.getUpiHandle());
							if (data.getUpiHandle() != null && data.getUpiHandle().length() > 0) {
								// The cursor goes before the last character, not after it; the
								// length check keeps this from being called with -1 on an empty
								// handle.
								editTextVpa.setSelection(data.getUpiHandle().length() - 1);
							}
							editTextVpa.addTextChangedListener(upiTextWatcher);
							iciciUpiId = data.getMerchantVpa();
							iciciLabelText.setText(activity.getString(R.string.label_below_icici_payment_edt, iciciUpiId));

                            iciciHintText.setText(!TextUtils.isEmpty(data.getHintText()) ? data.getHintText() : "");
						} else if (data.getPaymentOption()==PaymentOption.STRIPE_CARDS.getOrdinal() && (activity.getOpenedVendor().getApplicablePaymentMode()== ApplicablePaymentMode.BOTH.getOrdinal()||activity.getOpenedVendor().getApplicablePaymentMode()==ApplicablePaymentMode.ONLINE.getOrdinal())) {

							if(data.getCards()!=null){

								layoutCoupon.addView(cardsRecycler);
								stripeCardAdapter =
										new StripeCardAdapter(data.getCards(), cardsRecycler, Fonts.regular(activity), new StripeCardAdapter.OnSelectedCallback() {
											@Override
											public void onCardSelected(StripeCardData data, int pos) {
												// Both card lists save the chosen card under the
												// same preference key, so picking a card in one list
												// replaces the choice from the other.
												Prefs.with(activity).saveString("selected_stripe_card",data.getCardId());
												paymentOptionSelector.onPaymentOptionSelected(PaymentOption.STRIPE_CARDS);

												Log.d("check",data.getCardId());
											}
										},activity);

								cardsRecycler.setAdapter(stripeCardAdapter);
								stripeCardAdapter.refreshSelection();

							}

							layoutCoupon.addView(addStripeCardLayout);
							// Each card mode that is shown also becomes the wallet's default
							// payment option; if both appear, the one listed later wins.
							MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(PaymentOption.STRIPE_CARDS.getOrdinal());
							stripeCardLabel.setText(getString (R.string.add_card_payments));
							stripeCardIcon.setImageResource(R.drawable.ic_card_default);
							addStripeCardIcon.setVisibility(View.VISIBLE);


						} else if (data.getPaymentOption()==PaymentOption.PAY_STACK_CARD.getOrdinal() && (activity.getOpenedVendor().getApplicablePaymentMode()== ApplicablePaymentMode.BOTH.getOrdinal()||activity.getOpenedVendor().getApplicablePaymentMode()==ApplicablePaymentMode.ONLINE.getOrdinal())) {

							if(data.getCards()!=null){

								layoutCoupon.addView(chargesRecyclerView);

								payStackCardAdapter =
										new StripeCardAdapter(data.getCards(), chargesRecyclerView, Fonts.regular(activity), new StripeCardAdapter.OnSelectedCallback() {
											@Override
											public void onCardSelected(StripeCardData data, int pos) {
												Prefs.with(activity).saveString("selected_stripe_card",data.getCardId());
												paymentOptionSelector.onPaymentOptionSelected(PaymentOption.PAY_STACK_CARD);

												Log.d("check",data.getCardId());
											}
										},activity);

								chargesRecyclerView.setAdapter(payStackCardAdapter);
								payStackCardAdapter.refreshSelection();

							}

							layoutCoupon.addView(addPayStackCardLayout);
							MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(PaymentOption.PAY_STACK_CARD.getOrdinal());
							payStackCardNumberView.setText(getString (R.string.add_card_payments));
							payStackIcon.setImageResource(R.drawable.ic_card_default);
							addStripeCardIcon.setVisibility(View.VISIBLE);

						}
					}
				}


				// The Jugnoo Pay row is added after all config-driven rows, and only when no
				// payment is in progress and pay is enabled for the user.
				if (!isPaymentInProgress() && Data.getPayData() != null && Data.userData.getPayEnabled() == 1) {
					layoutCoupon.addView(jugnooPayLayout);
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}

		refreshPaymentOptions();

	}

	private boolean isLoading;
	private View dividerView;
	private boolean paymentInProgress;
	private IciciPaymentOrderStatus iciciOrderStatus;
	private void onOrderPlaced(final PlaceOrderResponse response) {
		// Stops listening for ICICI status broadcasts first, so a late update cannot call onResume
		// after the order is already done.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(iciciStatusReceiver);
		isFirstLoad = true;
		activity.setRefreshCart(true);
		activity.setPlaceOrderResponse(null);
		// Setting the last balance check time to zero makes the next balance check treat the
		// cached balance as stale.
		Prefs.with(activity)
				.saveLong("checkBalanceLastTime", 0L);

		activity.clearCart();

		// Payment modes and balances are replaced only when the response has a non-empty mode
		// list; otherwise the cached values stay.
		if (response.getPaymentInfo() != null && response.getPaymentInfo().getPaymentModes() != null
				&& response.getPaymentInfo().getPaymentModes().size() > 0) {
			Data.userData.getPaymentInfo().setPaymentModes(response.getPaymentInfo().getPaymentModes());
			Data.paymentData.setBalance(response.getPaymentInfo().getBalance());
			Data.paymentData.setBalanceLimit(response.getPaymentInfo().getBalanceLimit());
		}


		String iciciPaymentRedirectStatus =
				isPaymentInProgress() && activity.getOpenedVendor() != null ? activity.getOpenedVendor().getName() : "";
		response.setAppType(activity.getOrderAppType());
		response.setVendorName(iciciPaymentRedirectStatus);

		// Orders with no referral data get the plain completion dialog; both dialogs call
		// onOrderComplete when closed.
		if(response.getReferralData()==null){
			orderCompleteDialog = new FreshOrderCompleteDialog(activity, new FreshOrderCompleteDialog.Callback() {
				@Override
				public void onDismiss() {
					activity.onOrderComplete();
				}
			});
		}else{
			orderCompleteDialog = new OrderCompleteReferralDialog(activity, new OrderCompleteReferralDialog.Callback() {
				@Override
				public void onDismiss() {
					activity.onOrderComplete();
				}
				@Override
				public void onDone() {
					activity.onOrderComplete();
				}
			});
		}
		showOrderComplete(response, orderCompleteType, activity, orderCompleteDialog);
		activity.onTabChanged(activity.getAppType());

		activity.setPromoCoupon(promoCoupon);
		trackPurchase(response);
		logPurchaseEvent(lastRequestParams, response);
	}

	/**
	 * Static and shared by every instance; it matches only this action string.
	 */
	private static final IntentFilter iciciStatusFilter = new IntentFilter("INTENT_ICICI_PAYMENT_STATUS_UPDATE");

	private BroadcastReceiver iciciStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			activity.setSelectedPaymentOption(getSelectedPaymentOption());
			// On a status broadcast the current selection is first pushed to the activity, then
			// onResume is called directly so the screen reloads from that state.
			onResume();
		}
	};
	/**
	 * Defaults of 30 s between checks and a 240 s window, replaced by the server values when a UPI
	 * payment starts.
	 */
	private long pollIntervalMs = 30000L;
	private long pollTimeoutMs = 240000;
	private Runnable statusPollRunnable = new Runnable() {
		@Override
		public void run() {
			fetchIciciPaymentStatus();
			// Schedules itself again after every run, so polling goes on until the runnable is
			// removed from the handler.
			activity.getHandler().postDelayed(this, pollIntervalMs);
		}
	};

	public static void startChatOrder(Context context, ArrayList<Item> myCartItems, ArrayList<SubItem> fatafatCartItems,
									  FreshActivity activity, Double totalAmount, String currency, String countryCode) {

		// Saves the current app type as the scroll state before leaving for chat.
		activity.scrollState = activity.getAppType();
		StringBuilder message = new StringBuilder();
		if (activity.isMenuOrDeliveryType()) {
			int i = 0;
			for (Item item : myCartItems) {
				for (ItemSelected subItem : item.getItemSelectedList()) {
					// Only selections with a positive quantity are written, e.g. "2 X
					// Name\n(Category)" followed by optional customisation and instructions lines.
					if (subItem.getQuantity().intValue() > 0) {
						message.append(subItem.getQuantity()).append(" X ").append(item.getItemName()+"\n("+item.getCategoryName()+")");
						// Called for each listed selection as the message is built, so item state
						// can change during this loop.
						item.processItemSelected(subItem);
						if (!TextUtils.isEmpty(subItem.getCustomisationText())) {
							message.append("\n").append(subItem.getCustomisationText());
						}
						if (!TextUtils.isEmpty(subItem.getSpecialInstructions())) {
							message.append("\n").append(context.getString(R.string.special_instructions)).append(": ").append("\n")
									.append(subItem.getSpecialInstructions());
						}
						message.append("\n").append("\n");
						// Counts written selections so the trailing blank line is trimmed only
						// when at least one was added.
						i++;
					}
				}
			}
			// drop the extra trailing newline after the last item
			if (i > 0) {
				// Every entry ends in two newlines; removing one leaves a single line break before
				// the amount line.
				message.setLength(message.length() - 1);
			}
		} else {
			// Other app types list every cart sub item at its selected quantity, with no quantity
			// filter.
			for (SubItem subItem : fatafatCartItems) {
				message.append(subItem.getSelectedQuantity()).append(" X ").append(subItem.getSubItemName()).append("\n");
			}
		}
		message.append("\n").append(context.getString(R.string.approx_order_amount)).append(": ")
				.append(Utils.formatCurrency(totalAmount, currency, countryCode));

		activity.setOrderViaChatData(new FreshActivity.OrderViaChatData(activity.getOpenedVendor().getVendorId(),
				activity.getOpenedVendor().getAddress(), activity.getOpenedVendor().getName(),
				message.length() > 0 ? message.toString().trim() : null, activity.getOpenedVendor().getCategory().intValue()));
		activity.launchChat(Config.getChatUrl());

	}

}
