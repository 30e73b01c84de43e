package com.mimevo.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.analytics.ecommerce.Product;
import com.jugnoo.pay.models.MessageRequest;
import com.mimevo.adapters.BecomeStarAdapter;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.adapters.VehicleTypeAdapterMenus;
import com.mimevo.analytics.GAUtils;
import com.mimevo.commoncalls.ApiCancelOrder;
import com.mimevo.datastructure.ApplicablePaymentMode;
import com.mimevo.datastructure.CheckoutSaveData;
import com.mimevo.dialogs.CheckoutPriceMismatchDialog;
import com.mimevo.dialogs.CheckoutRequestPaymentDialog;
import com.mimevo.enums.IciciPaymentOrderStatus;
import com.mimevo.home.CallbackPaymentOptionSelector;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.common.IciciPaymentRequestStatus;
import com.mimevo.retrofit.model.menus.Category;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.Subcategory;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;
import com.squareup.otto.Bus;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.adapters.StripeCardAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.adapters.PromoCouponsRecyclerAdapter;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.widgets.MySpinner;

import production.movex.customer.R;
import retrofit.Callback;

public class FreshCheckoutMergedFragment extends Fragment implements DeliverySlotsAdapter.Callback,
		FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

	private static final IntentFilter iciciStatusFilter = new IntentFilter("INTENT_ICICI_PAYMENT_STATUS_UPDATE");

	private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();

	// address and cart views
	private RelativeLayout deliveryAddressLayout;
	private RelativeLayout addressContainer;
	private NonScrollListView cartListView;
	private CheckoutChargesAdapter chargesAdapter;
	private TextView textViewAddress;
	private TextView deliveryAddressText;
	private ImageView deliveryAddressForwardIcon;
	private ImageView addressTypeIcon;
	private ImageView cartArrowIcon;
	private LinearLayout addressLayout;
	private TextView addressNameView;
	private TextView cartItemsCountText;
	private NonScrollListView chargesListView;
	private FreshCartItemsAdapter cartItemsAdapter;
	private LinearLayout cartExpansionLayout;
	private RecyclerView cartRecyclerView;
	private RecyclerView deliveryRecyclerView;
	private RecyclerView chargesRecyclerView;
	private TextView emptySlotsText;
	private DeliverySlotsAdapter deliverySlotsAdapter;

	// stripe or pay stack
	private RelativeLayout contentLayout;
	private ImageView addStripeCardIcon;
	private ImageView stripeCardIcon;
	private TextView stripeCardLabel;
	private TextView stripeCardButton;
	private TextView payStackCardNumberView;

	// payment option rows
	private RelativeLayout paytmLayout;
	private RelativeLayout stripeCardLayout;
	private RelativeLayout addPayStackCardLayout;
	private RelativeLayout mobikwikLayout;
	private RelativeLayout freeChargeLayout;
	private RelativeLayout jugnooPayLayout;
	private RelativeLayout iciciUpiLayout;
	private LinearLayout layoutWallet;
	private ImageView cashRadio;
	private ImageView paytmRadio;
	private ImageView mobikwikRadio;
	private ImageView freeChargeRadio;
	private ImageView jugnooPayRadio;
	private ImageView stripeRadio;
	private ImageView payStackRadio;
	private ImageView iciciUpiRadio;
	private ImageView addPaytmIcon;
	private ImageView addMobikwikIcon;
	private ImageView addFreeChargeIcon;
	private ImageView addJugnooPayIcon;
	private ImageView payStackIcon;
	private ImageView upiRadio;
	private TextView paytmValueView;
	private TextView mobikwikValueView;
	private TextView freeChargeAmountText;
	private TextView jugnooCashAmountText;
	private TextView payStackCardLabel;
	private RelativeLayout cashLayout;
	private RelativeLayout otherModesLayout;
	private ImageView otherModesRadio;
	private ImageView upiLogo;
	private TextView otherModesLabel;
	private TextView upiLabel;

	// offers
	private LinearLayout layoutCoupon;
	private RecyclerView couponRecycler;
	private PromoCouponsRecyclerAdapter promoCouponsAdapter;
	private EditText deliveryInstructionsEdit;
	private LinearLayout layoutRemarks;
	private TextView noOffersView;
	private TextView deliveryInstructionsLabel;
	private CardView cardViewSummary;
	private CardView cardViewOffers;
	private TextView cartTotalUndiscountView;
	private View dividerView;
	private ArrayList<Slot> availableSlots = new ArrayList<>();
	private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
	private View rootView;
	private FreshActivity activity;
	private double subtotal = 0.0;
	private double couponDiscount = 0.0;
	private Bus bus;
	private boolean hasUserData = false;
	private boolean hasOrderAddress = false;
	private MySpinner spinnerSlots;
	private OrderCompletDialog orderCompleteDialog;

	// delivery from
	private RelativeLayout deliveryFromRelative;
	private ImageView arrowImage;
	private TextView deliveryNameText;
	private TextView deliveryFromAddressText;
	private LinearLayout deliveryFromLayout;
	private TextView minOrderView;
	private TextView minOrderLabel;

	private StripeCardAdapter stripeCardAdapter;
	private StripeCardAdapter payStackCardAdapter;
	private List<Product> analyticsProducts = new ArrayList<>();
	/**
	 * -1 is the "no coupon" id; applyPromoIfAny treats only ids above 0 as applied.
	 */
	private PromoCoupon promoCoupon = new CouponInfo(-1, "");
	private CheckoutSaveData checkoutSaveData;
	private int checkoutCode;
	/**
	 * -1 means no slot is pending.
	 */
	private int pendingSlotId = -1;
	private BecomeStarAdapter becomeStarAdapter;
	private Button buttonBecomeStar;
	private String currency;
	private float density;
	private DisplayMetrics displayMetrics;
	private RelativeLayout.LayoutParams layoutParams;
	private SubscriptionData.Subscription subscription = null;
	public ArrayList<SubItem> subItems;

	// menus changes
	private ArrayList<Tax> taxes;
	private ArrayList<Tax> discountTaxes;
	private Tax deliveryTax;
	private Tax totalTax;
	private ArrayList<Item> cartItems = new ArrayList<>();
	private MenusCartItemsAdapter menusCartAdapter;
	private double discountAmount = 0.0;

	// tips
	private LinearLayout layoutTips;
	private RelativeLayout relativeLayoutTips;
	private TextView tipLabel;
	private TextView tipAmountText;

	private boolean cartChanged;
	private boolean isLoading;

	// icici upi
	private EditText editTextVpa;
	private String iciciUpiId;
	private TextView iciciHintText;
	private String checkoutToken = "";
	private String checkoutReference = "";

	// vehicles
	private LinearLayout vehiclesLayout;
	private TextView chooseVehicleView;
	private RecyclerView vehiclesRecyclerView;
	/**
	 * -1 means no vehicle has been chosen.
	 */
	private int selectedVehicleIndex = -1;
	private VehicleTypeAdapterMenus vehicleTypeAdapter;
	private List<UserCheckoutResponse.VehiclesList> vehiclesList;
	private int vehicleTypeId;
	private boolean isVehicleSelected = false;
	private int vehicleSelectionIndex = 0;

	TextWatcher upiTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Typing a VPA switches the selection to ICICI UPI so the typed address is the one
			// used. It does nothing when ICICI UPI is already selected.
			if (activity.getPaymentOption() == null || activity.getPaymentOption() != PaymentOption.ICICI_UPI) {
				paymentOptionSelector.onPaymentOptionSelected(PaymentOption.ICICI_UPI);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	};

	private long animationDuration = 150L;

	double cartTotalExclusiveTaxMenus;

	private View.OnClickListener paymentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every tap on a payment row first clears isLoading; only the UPI row sets it back to
			// true below.
			isLoading = false;
			try {
				PaymentOption choice;
				switch (view.getId()) {

					case R.id.relativeAddPayStackCard:
						choice = PaymentOption.PAY_STACK_CARD;
						MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, choice, paymentOptionSelector);
						break;

					case R.id.relativeLayoutCash:
						choice = PaymentOption.CASH;
						MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, choice, paymentOptionSelector);
						break;

					case R.id.relativeLayoutPaytm:
						choice = PaymentOption.PAYTM;
						MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, choice, paymentOptionSelector);
						break;

					case R.id.relativeLayoutFreeCharge:
						choice = PaymentOption.FREECHARGE;
						MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, choice, paymentOptionSelector);
						break;

					case R.id.relativeLayoutMobikwik:
						choice = PaymentOption.MOBIKWIK;
						MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, choice, paymentOptionSelector);
						break;

					case R.id.relativeLayoutStripeCard:
						choice = PaymentOption.STRIPE_CARDS;
						MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, choice, paymentOptionSelector);
						break;

					case R.id.relativeLayoutJugnooPay:
						choice = PaymentOption.JUGNOO_PAY;
						MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, choice, paymentOptionSelector);
						break;

					// Fall-through is deliberate: the UPI row sets isLoading to true, then selects
					// RAZOR_PAY twice, once here and once in the other-modes case below. The
					// other-modes row reaches only the second call, so isLoading stays false for
					// it.
					case R.id.rlUPI:
						isLoading = true;
						paymentOptionSelector.onPaymentOptionSelected(PaymentOption.RAZOR_PAY);
						// falls through
					case R.id.rlOtherModesToPay:
						paymentOptionSelector.onPaymentOptionSelected(PaymentOption.RAZOR_PAY);
						break;

					case R.id.rlIciciUpi:
						choice = PaymentOption.ICICI_UPI;
						paymentOptionSelector.onPaymentOptionSelected(choice);
						break;

					default:
						break;
				}

				GAUtils.event(activity.getGaCategory(), "Checkout Wallet Modified ", String.valueOf(activity.getPaymentOption()));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	// common checkout options
	private CallbackPaymentOptionSelector paymentOptionSelector = new CallbackPaymentOptionSelector() {

		@Override
		public String getAmountToPrefill() {
			// The prefill is always rounded up to a whole unit, and "#" prints no decimals.
			// Example: 149.20 becomes "150".
			return amountFormat.format(Math.ceil(getAmountToPay()));
		}

		@Override
		public int getSelectedPaymentOption() {
			return activity.getPaymentOption().getOrdinal();
		}

		@Override
		public void setSelectedPaymentOption(PaymentOption paymentOption) {
			activity.setPaymentOption(paymentOption);
		}

		@Override
		public void setSelectedPaymentOptionFromInt(int paymentOptionInt) {
			activity.setPaymentOption(MyApplication.getInstance().getWalletCore().getPaymentOptionFromInt(paymentOptionInt));
		}

		@Override
		public void onPaymentOptionSelected(PaymentOption paymentOption) {
			activity.setPaymentOption(paymentOption);
			updatePaymentOptionsUi();
		}

		@Override
		public void onWalletAdd() {

		}

		@Override
		public boolean isPaymentOptionChangeAllowed() {
			return true;
		}
	};

	/**
	 * On a payment update the selection is restored and onResume is called directly, so the whole
	 * checkout screen refreshes.
	 */
	private BroadcastReceiver paymentUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The selection is re-applied from getSelectedPaymentOption before the refresh.
			activity.setPaymentOption(getSelectedPaymentOption());
			onResume();
		}
	};

	private ApiFetchWalletBalance walletBalanceApi = null;

	// price summary fields
	HashMap<String, Object> extraParams = new HashMap<>();
	ArrayList<HashMap<String, Object>> analyticsItems = new ArrayList<>();

	/**
	 * Integer-only format; callers round before formatting.
	 */
	private DecimalFormat amountFormat = new DecimalFormat("#");
	private boolean paymentInProgress;
	private int pendingOrderId;
	private boolean cartModified = false;
	private HashMap<String, String> orderParams;
	private CheckoutRequestPaymentDialog requestPaymentDialog;
	private ApiCancelOrder apiCancelOrder;
	private boolean isIciciPaymentInProgress;
	private IciciPaymentOrderStatus iciciPaymentOrderStatus;
	/**
	 * Poll the ICICI status every 30 s. With the 240 s payment timeout below, that is about 8
	 * polls per payment.
	 */
	private long iciciStatusPollInterval = 30000L;
	private long iciciPaymentTimeout = 240000L;
	private Callback<IciciPaymentRequestStatus> iciciStatusCallback;

	// polls the ICICI payment status again and again while it is scheduled
	private Runnable iciciStatusPollRunnable = new Runnable() {
		@Override
		public void run() {
			fetchIciciPaymentStatus();
			activity.getHandler().postDelayed(this, iciciStatusPollInterval);
		}
	};

	private BroadcastReceiver iciciStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1001 is the "extra absent" marker. Without it a missing order_status could not be
			// told apart from a real status code. The broadcast is acted on only when it carries a
			// status and its order_id matches the order most recently placed.
			Integer orderStatus = intent.getIntExtra("order_status", -1001);
			if (orderStatus.intValue() != -1001 && activity.getPlaceOrderResponse() != null
					&& activity.getPlaceOrderResponse().getOrderId().intValue() == intent.getIntExtra("order_id", 0)) {
				// is_menus chooses how the raw status maps to an order status. A missing message
				// becomes an empty string so handlePaymentStatus is never given null.
				handlePaymentStatus(IciciPaymentRequestStatus.toOrderStatus(intent.getBooleanExtra("is_menus", false), orderStatus, false),
						intent.hasExtra("message") ? intent.getStringExtra("message") : "");
			}
		}
	};

	private CheckoutPriceMismatchDialog priceMismatchDialog;

	/**
	 * The "change" button clears the cart through updateSliderState(true). The "back" button tries
	 * to restore the delivery address. If that succeeds the checkout is reloaded and marked
	 * modified; if not, only the slider state is reset.
	 */
	private void showChangeCartDialog(final String message) {
		Activity context = activity;
		DialogPopup.alertPopupTwoButtonsWithListeners(context, "", message,
				context.getString(R.string.change),
				activity.getString(R.string.back),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						updateSliderState(true);
						Utils.showToast(activity, activity.getString(R.string.your_cart_has_been_cleared));
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (activity.refreshDeliveryAddress(true, true)) {
							cartModified = true;
							loadCheckout(subscription, false);
						} else {
							updateSliderState(false);
						}
					}
				}, false, false);
	}

	/**
	 * Amount left to pay online after subtracting the wallet cash amount, clamped at zero.
	 * Example: 250 due with 300 cash gives 0, not -50.
	 */
	private double getAmountToPay() {
		double amount = getAmountToPay2() - getJugnooCashAmount();
		return amount < 0 ? 0 : amount;
	}

	/**
	 * Each wallet branch sets goAhead to false when the order cannot go ahead yet. A disabled
	 * wallet re-taps its row so the selection flow runs again. A negative balance shows an error.
	 * A positive but short balance goes to the wallet balance check. In every false case the
	 * slider is reset so the user can retry.
	 */
	private void validatePaymentAndPlaceOrder() {
		try {
			boolean goAhead = true;
			if (activity.getPaymentOption() == PaymentOption.CASH
					&& activity.getVendor().getApplicablePaymentMode().intValue() == ApplicablePaymentMode.ONLINE.getOrdinal()) {
				DialogPopup.alertPopup(activity, "", getString(R.string.store_accepts_online_payment_only));
				goAhead = false;
			} else if (activity.getPaymentOption() == PaymentOption.PAYTM) {
				// The balance is compared against the rounded amount. Example: 99.40 due needs a
				// balance of at least 99, and 99.50 due needs at least 100.
				if (Data.userData.getPaytmBalance() < Math.round(getAmountToPay())) {
					if (Data.userData.getPaytmEnabled() == 0) {
						paytmLayout.performClick();
					} else if (Data.userData.getPaytmBalance() < 0) {
						DialogPopup.alertPopup(activity, "",
								activity.getResources().getString(R.string.paytm_error_cash_select_cash));
					} else {
						checkWalletBalanceAndPay(PaymentOption.PAYTM);
					}
					goAhead = false;
				}
			} else if (activity.getPaymentOption() == PaymentOption.MOBIKWIK) {
				if (Data.userData.getMobikwikBalance() < Math.round(getAmountToPay())) {
					if (Data.userData.getMobikwikEnabled() == 0) {
						mobikwikLayout.performClick();
					} else if (Data.userData.getMobikwikBalance() < 0) {
						DialogPopup.alertPopup(activity, "",
								activity.getResources().getString(R.string.mobikwik_error_select_cash));
					} else {
						checkWalletBalanceAndPay(PaymentOption.MOBIKWIK);
					}
					goAhead = false;
				}
			} else if (activity.getPaymentOption() == PaymentOption.FREECHARGE) {
				if (Data.userData.getFreeChargeBalance() < Math.round(getAmountToPay())) {
					if (Data.userData.getFreeChargeEnabled() == 0) {
						freeChargeLayout.performClick();
					} else if (Data.userData.getFreeChargeBalance() < 0) {
						DialogPopup.alertPopup(activity, "",
								activity.getResources().getString(R.string.freecharge_error_case_select_cash));
					} else {
						checkWalletBalanceAndPay(PaymentOption.FREECHARGE);
					}
					goAhead = false;
				}
			} else if (activity.getPaymentOption() == PaymentOption.JUGNOO_PAY) {
				if (Data.getPayData() == null || Data.getPayData().getPay().getHasVpa().intValue() != 1) {
					jugnooPayLayout.performClick();
					goAhead = false;
				}
			} else if (activity.getPaymentOption() == PaymentOption.STRIPE_CARDS) {
				// "0" is the stored value that means no card is chosen. In that case the card row
				// is tapped so a card can be picked before ordering.
				if (Prefs.with(activity).getString("selected_stripe_card", "0").equalsIgnoreCase("0")) {
					stripeCardLayout.performClick();
					goAhead = false;
				}
			} else if (activity.getPaymentOption() == PaymentOption.PAY_STACK_CARD
					&& Prefs.with(activity).getString("selected_stripe_card", "0").equalsIgnoreCase("0")) {
				addPayStackCardLayout.performClick();
				goAhead = false;
			}

			if (goAhead) {
				// ICICI UPI needs a non-blank VPA. Whitespace alone counts as empty.
				if (activity.getPaymentOption() == PaymentOption.ICICI_UPI
						&& TextUtils.isEmpty(editTextVpa.getText().toString().trim())) {
					Utils.showToast(activity, activity.getString(R.string.error_enter_virtual_payment_address));
					resetSlider();
					return;
				}
				// The place-order button is disabled before confirmation so a second tap cannot
				// place a duplicate order. Cancel enables it again.
				activity.buttonPlaceOrder.setEnabled(false);
				// When the slider is visible, sliding already confirms the order, so no extra
				// dialog is shown.
				if (activity.rlSliderContainer.getVisibility() == View.VISIBLE) {
					onPlaceOrderConfirmed();
				} else {
					DialogPopup.alertPopupTwoButtonsWithListeners(activity, "",
							activity.getResources().getString(R.string.place_order_confirmation),
							activity.getResources().getString(R.string.ok),
							activity.getResources().getString(R.string.cancel),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									onPlaceOrderConfirmed();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									activity.buttonPlaceOrder.setEnabled(true);
									resetSlider();
								}
							}, false, false);
				}
			} else {
				resetSlider();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onPlaceOrderConfirmed() {
		placeOrder();
	}

	/**
	 * Adds every item with a positive quantity to the given list, which is created when null.
	 * Items are read from subcategories when there are any, otherwise straight from the category.
	 * The list is not cleared first, so repeated calls append duplicates.
	 */
	public static ArrayList<Item> getCartItems(FreshActivity activity, ArrayList<Item> cartItems) {
		if (cartItems == null) {
			cartItems = new ArrayList<>();
		}
		if (activity.getMenuProductsResponse().getCategories() != null) {
			for (Category category : activity.getMenuProductsResponse().getCategories()) {
				if (category.getSubcategories() != null) {
					for (Subcategory subcategory : category.getSubcategories()) {
						for (Item item : subcategory.getItems()) {
							if (item.getQuantity() > 0) {
								cartItems.add(item);
							}
						}
					}
				} else if (category.getItems() != null) {
					for (Item item : category.getItems()) {
						if (item.getQuantity() > 0) {
							cartItems.add(item);
						}
					}
				}
			}

		}

		return cartItems;
	}

	/**
	 * A checkout that sells only a subscription reloads with the current subscription. Returns
	 * true so the caller skips the normal flow.
	 */
	private boolean handleSubscriptionIfAny() {
		if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getIsSubscriptionOnly() == 1) {
			loadCheckout(subscription, false);
			return true;
		}
		return false;

	}

	/**
	 * Despite its name, this removes an applied coupon; an id above 0 marks a real coupon.
	 */
	private void applyPromoIfAny() {
		if (getAppliedPromoCoupon() != null && getAppliedPromoCoupon().getId() > 0) {
			onOfferRemoved();
		}
	}

	private void showRetryErrorDialog(final DialogErrorType dialogErrorType, final int action) {
		DialogPopup.dialogNoInternet(activity, dialogErrorType, new product.clicklabs.jugnoo.utils.Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View view) {
				// Retry is wired only for action 1, which places the order again; any other action
				// only closes the dialog.
				if (action == 1) {
					placeOrder();
				}
			}

			@Override
			public void negativeClick(View view) {

			}
		});
	}

	/**
	 * Retry fetches checkout again and passes the mismatch message along. The last argument is
	 * true when no app data is loaded for this app type.
	 */
	private void showPriceMismatchDialog(final DialogErrorType dialogErrorType, final String message) {
		DialogPopup.dialogNoInternetWithRetry(activity, dialogErrorType, new product.clicklabs.jugnoo.utils.Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View view) {
				fetchCheckout(subscription, false, message);
			}

			@Override
			public void negativeClick(View view) {

			}
		}, Data.getDataForApp(activity.getAppType()) == null);
	}

	/**
	 * Retry sends the same payment message request again.
	 */
	private void showMessageErrorDialog(DialogErrorType dialogErrorType, final MessageRequest messageRequest) {
		DialogPopup.dialogNoInternet(activity, dialogErrorType, new product.clicklabs.jugnoo.utils.Utils.AlertCallBackWithButtonsInterface() {

			@Override
			public void positiveClick(View v) {
				sendPaymentMessage(messageRequest);
			}

			@Override
			public void negativeClick(View v) {
			}
		});
	}
}
