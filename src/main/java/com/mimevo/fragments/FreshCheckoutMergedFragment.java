package com.mimevo.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.jugnoo.pay.activities.MainActivity;
import com.jugnoo.pay.models.MessageRequest;
import com.jugnoo.pay.models.SendMoneyCallbackResponse;
import com.mimevo.adapters.BecomeStarAdapter;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.adapters.VehicleTypeAdapterMenus;
import com.mimevo.analytics.GAUtils;
import com.mimevo.bus.AddressAdded;
import com.mimevo.commoncalls.ApiCancelOrder;
import com.mimevo.datastructure.ApplicablePaymentMode;
import com.mimevo.datastructure.CheckoutSaveData;
import com.mimevo.dialogs.CheckoutPriceMismatchDialog;
import com.mimevo.dialogs.CheckoutRequestPaymentDialog;
import com.mimevo.dialogs.OrderCompleteReferralDialog;
import com.mimevo.enums.IciciPaymentOrderStatus;
import com.mimevo.home.CallbackPaymentOptionSelector;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.FreshOrderCompleteDialog;
import com.mimevo.home.FreshWalletBalanceLowDialog;
import com.mimevo.home.OrderCheckoutFailureDialog;
import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.DeliverySlot;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SlotViewType;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.common.IciciPaymentRequestStatus;
import com.mimevo.retrofit.model.menus.Category;
import com.mimevo.retrofit.model.menus.Charges;
import com.mimevo.retrofit.model.menus.CustomizeItemSelected;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.ItemSelected;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.Subcategory;
import com.mimevo.retrofit.model.menus.Tax;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.StripeCardAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.adapters.PromoCouponsRecyclerAdapter;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.LinearLayoutManagerForResizableRecyclerView;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import product.clicklabs.jugnoo.widgets.MySpinner;

import production.movex.customer.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Implements four callback interfaces, so the delivery-slot adapter, both cart adapters and the
 * promo coupon dialog report user actions straight back here; each action then recomputes prices
 * or fetches the checkout again.
 */
public class FreshCheckoutMergedFragment extends Fragment implements DeliverySlotsAdapter.Callback,
		FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

	/**
	 * Static filter shared by every instance; onResume registers iciciStatusReceiver with it and
	 * onPause unregisters it, so ICICI status broadcasts only arrive while the fragment is
	 * resumed.
	 */
	private static final IntentFilter iciciStatusFilter = new IntentFilter("INTENT_ICICI_PAYMENT_STATUS_UPDATE");

	private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();

	// address and cart views
	private RelativeLayout deliveryAddressLayout;
	private RelativeLayout rootLayout;
	private NonScrollListView cartListView;
	/**
	 * Built once by setupChargesAdapter over the taxes list. renderPriceBreakup and
	 * updateCartSummary change that list and its rows in place and then call notifyDataSetChanged,
	 * so taxes must keep pointing at the same list object.
	 */
	private CheckoutChargesAdapter chargesAdapter;
	private ImageView deliveryAddressForwardIcon;
	private ImageView addressTypeIcon;
	private ImageView cartArrowIcon;
	private LinearLayout addressLayout;
	private TextView addressNameView;
	private TextView cartItemsCountText;
	private NonScrollListView chargesListView;
	/**
	 * Cart adapter for non-menus carts over subItems, built on the first successful checkout fetch
	 * by setupCartAdapter; menusCartAdapter plays the same part for menus and delivery carts, and
	 * only one of the two is attached to cartListView.
	 */
	private FreshCartItemsAdapter cartItemsAdapter;
	private LinearLayout cartExpansionLayout;
	private RecyclerView rvDeliverySlots;
	private RecyclerView payStackCardsRecycler;
	private TextView emptySlotsText;
	/**
	 * Wraps availableSlots; updateDeliverySlots clears and refills that list in place before
	 * notifying, so the adapter always sees the current slots.
	 */
	private DeliverySlotsAdapter deliverySlotsAdapter;

	// stripe or pay stack
	private RelativeLayout addStripeCardLayout;
	private ImageView addStripeCardIcon;
	private ImageView stripeCardIcon;
	private TextView stripeCardLabel;
	private TextView stripeCardButton;
	private TextView payStackCardNumberView;

	// payment option rows
	private RelativeLayout paytmLayout;
	private RelativeLayout addPayStackCardLayout;
	private RelativeLayout mobikwikLayout;
	private RelativeLayout freeChargeLayout;
	private RelativeLayout jugnooPayLayout;
	private RelativeLayout iciciUpiLayout;
	private LinearLayout linearLayoutMain;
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
	private TextView payStackCardLabel;
	private RelativeLayout cashLayout;
	private RelativeLayout otherModesLayout;
	private ImageView otherModesRadio;
	private ImageView upiLogo;
	private TextView otherModesLabel;
	private TextView upiLabel;

	// offers
	private LinearLayout walletContainer;
	private RecyclerView couponRecycler;
	/**
	 * Created in onCreateView over promoCoupons; refreshPromoCoupons may assign a new list to
	 * promoCoupons for delivery types 2 and 3 and hands it over through setList.
	 */
	private PromoCouponsRecyclerAdapter promoCouponsAdapter;
	private EditText deliveryInstructionsEdit;
	private LinearLayout offersLayout;
	private TextView noOffersView;
	private TextView deliveryInstructionsLabel;
	private CardView starSavingsCard;
	private CardView cardViewOffers;
	private TextView cartTotalUndiscountView;
	private View dividerView;
	/**
	 * Flat list of every slot of every day in the last checkout response, each tagged with its day
	 * name and the slot-time view type.
	 */
	private ArrayList<Slot> availableSlots = new ArrayList<>();
	/**
	 * Offers shown in couponRecycler. loadPromoCoupons refills this list in place, while
	 * refreshPromoCoupons replaces it for delivery types 2 and 3, so it can be a different object
	 * after each fetch and may be null when the user holds no coupons of that type.
	 */
	private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
	private View rootView;
	private FreshActivity activity;
	/**
	 * Cart price before tip, discount, charges and taxes, taken from the activity's cart summary
	 * in updatePriceAndMinOrder; every price helper reads it, so it must be refreshed before
	 * prices are rendered.
	 */
	private double subtotal = 0.0;
	/**
	 * Holds only the discount from the activity's pay info, set by loadWalletDiscount;
	 * getTotalDiscount adds the checkout response's own discount on top of it.
	 */
	private double couponDiscount = 0.0;
	private Bus bus;
	/**
	 * Becomes true once the selected address matches a saved address (checkDeliveryAddress);
	 * setVehicleList attaches the vehicle list only while it is true. It is set back to false only
	 * in the menus branch of onCreateView.
	 */
	private boolean hasOrderAddress = false;
	private MySpinner spinner;
	/**
	 * Dialog built by onOrderPlaced; while it is showing, renderPriceBreakup leaves the pay button
	 * text alone and onResume does not reload the checkout.
	 */
	private OrderCompletDialog orderCompleteDialog;

	// delivery from
	private RelativeLayout deliveryFromRelative;
	private ImageView deleteCartIcon;
	private TextView deliveryNameText;
	private TextView deliveryFromAddressText;
	private LinearLayout deliveryFromLayout;
	private TextView minOrderView;
	private TextView minOrderLabel;

	/**
	 * Card lists for STRIPE_CARDS and PAY_STACK_CARD. Both save the chosen card under the same
	 * preference key "selected_stripe_card", which validatePaymentAndPlaceOrder and placeOrder
	 * read back for either option.
	 */
	private StripeCardAdapter stripeCardAdapter;
	private StripeCardAdapter payStackCardAdapter;
	/**
	 * Analytics products added by buildOrderItemsJson and reported by trackPurchase; placeOrder
	 * clears it before it builds the cart JSON.
	 */
	private List<Product> analyticsProducts = new ArrayList<>();
	/**
	 * -1 is the "no coupon" id; removePromoIfAny treats only ids above 0 as applied.
	 * Restoring it clears the selection, because placeOrder sends coupon fields only for ids above -1.
	 * Starts as a CouponInfo with id -1 and an empty title, so promoCoupon is never null when
	 * applyCoupon falls back to it.
	 */
	private PromoCoupon promoCoupon = new CouponInfo(-1, "");
	/**
	 * Replaced in onCreateView by the activity's saved checkout data, whose delivery instructions
	 * seed the notes field.
	 */
	private CheckoutSaveData checkoutSaveData;
	/**
	 * Slot id picked while a meals checkout refreshes on slot change (onDeliverySlotSelected);
	 * once set it is sent as user_selected_slot on every later fetch, and -1 means nothing is
	 * sent.
	 */
	private int pendingSlotId = -1;
	private BecomeStarAdapter becomeStarAdapter;
	private Button addStarButton;
	private String currency;
	private float density;
	private DisplayMetrics displayMetrics;
	/**
	 * The slider thumb's own layout params, taken in onCreateView; code changes their margins in
	 * place and then calls updateViewLayout, which is what actually moves the thumb.
	 */
	private RelativeLayout.LayoutParams sliderLayoutParams;
	/**
	 * Subscription plan added through addStarButton; every loadCheckout call passes it and
	 * placeOrder sends its id as subscription_info; clearSubscription sets it back to null.
	 */
	private SubscriptionData.Subscription subscription = null;
	/**
	 * Non-menus cart lines, taken from activity.getSelectedSubItems() in onCreateView and edited
	 * in place by syncCartWithResponse and the cart callbacks.
	 */
	public ArrayList<SubItem> subItems;

	// menus changes
	private ArrayList<Tax> taxes;
	private ArrayList<Tax> discountTaxes;
	private Tax subTotalTax;
	private Tax totalTax;
	/**
	 * Menus or delivery cart items with a total quantity above zero, collected by getCartItems
	 * from the vendor menu.
	 */
	private ArrayList<Item> cartItems = new ArrayList<>();
	private MenusCartItemsAdapter menusCartAdapter;
	/**
	 * Sum of every vendor charge computed in renderPriceBreakup, including zero charges that are
	 * not shown; getGrandTotal adds it for menus and delivery carts.
	 */
	private double chargesTotal = 0.0;

	// tips
	private LinearLayout layoutTips;
	private RelativeLayout upiLayout;
	private TextView tipLabel;
	private TextView tipAmountText;

	/**
	 * Copy of the activity's view-alpha flag, saved while the fragment is hidden and restored when
	 * it is shown again (onHiddenChanged).
	 */
	private boolean viewAlphaEnabled;
	/**
	 * Tells the UPI row apart from the other-modes row, since both map to RAZOR_PAY;
	 * updatePaymentOptionsUi uses it to pick the radio, and placeOrder passes it to
	 * startRazorPayPayment.
	 */
	private boolean isUpiSelected;

	// icici upi
	private EditText editTextVpa;
	/**
	 * Merchant VPA from the ICICI_UPI payment config, shown under the VPA field and passed to the
	 * payment request dialog.
	 */
	private String iciciUpiId;
	private TextView iciciHintText;
	/**
	 * Currency code and currency from the last successful checkout fetch, used by the low-balance
	 * dialog and the chat order message; both stay empty until a fetch succeeds.
	 */
	private String checkoutCurrencyCode = "";
	private String checkoutCurrency = "";

	// vehicles
	private LinearLayout vehiclesLayout;
	private TextView chooseVehicleView;
	private RecyclerView vehiclesRecyclerView;
	/**
	 * Index into vehiclesList of the chosen vehicle, -1 for none; vehicleTypeId holds that
	 * vehicle's type and is the value fetchCheckout and placeOrder send.
	 */
	private int selectedVehicleIndex = -1;
	private VehicleTypeAdapterMenus vehicleTypeAdapter;
	private List<UserCheckoutResponse.VehiclesList> vehiclesList;
	private int vehicleTypeId;
	private boolean isVehicleSelected = false;
	/**
	 * Zero until the vehicle adapter is first attached to its RecyclerView; after that
	 * setVehicleList only passes new lists to the adapter.
	 */
	private int vehicleAdapterAttachCount = 0;

	/**
	 * Typing in the VPA field selects ICICI_UPI through paymentOptionSelector, so the radios
	 * repaint as well. populatePaymentOptions detaches this watcher while it fills in the saved
	 * handle, so the prefill does not switch the option.
	 */
	TextWatcher upiTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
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

	/**
	 * Duration in milliseconds of the slider's translate animation in animateSlider.
	 */
	private long animationDuration = 150L;

	double cartTotalExclusiveTaxMenus;

	/**
	 * One listener shared by every payment row wired in onCreateView; it maps the tapped row's
	 * view id to a PaymentOption.
	 */
	private View.OnClickListener paymentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every tap on a payment row first clears isUpiSelected; only the UPI row sets it back to
			// true below.
			isUpiSelected = false;
			try {
				PaymentOption choice;
				switch (view.getId()) {

					case R.id.relativeAddPayStackCard:
						choice = PaymentOption.PAY_STACK_CARD;
						// Wallet and card rows hand the choice to the wallet core, with
						// paymentOptionSelector as the callback, instead of setting it here; the
						// UPI rows below call the selector themselves.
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

					// Fall-through is deliberate: the UPI row sets isUpiSelected to true, then selects
					// RAZOR_PAY twice, once here and once in the other-modes case below. The
					// other-modes row reaches only the second call, so isUpiSelected stays false for
					// it.
					case R.id.rlUPI:
						isUpiSelected = true;
						paymentOptionSelector.onPaymentOptionSelected(PaymentOption.RAZOR_PAY);
						// falls through
					case R.id.rlOtherModesToPay:
						paymentOptionSelector.onPaymentOptionSelected(PaymentOption.RAZOR_PAY);
						break;

					// ICICI_UPI is selected straight away; the VPA it needs is checked only when
					// the order is placed.
					case R.id.rlIciciUpi:
						choice = PaymentOption.ICICI_UPI;
						paymentOptionSelector.onPaymentOptionSelected(choice);
						break;

					default:
						break;
				}

				// Records whatever option the activity holds after the switch, also for taps that
				// reach the default case.
				GAUtils.trackEvent(activity.getGaCategory(), "Checkout Wallet Modified ", String.valueOf(activity.getPaymentOption()));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	// common checkout options
	private CallbackPaymentOptionSelector paymentOptionSelector = new CallbackPaymentOptionSelector() {

		@Override
		public String getAmountToPrefill() {
			// Rounds the amount to pay up to whole units before formatting with "#", e.g. 120.2
			// becomes 121.0 and is returned as "121".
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
	 * Gets the wallet update broadcast registered in onStart. It resets the option to the wallet
	 * core default and calls onResume directly, which rebuilds the payment rows and reloads the
	 * checkout after a short delay.
	 */
	private BroadcastReceiver paymentUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			activity.setPaymentOption(getSelectedPaymentOption());
			onResume();
		}
	};

	/**
	 * Created lazily by fetchWalletBalance and reused for every later balance fetch.
	 */
	private ApiFetchWalletBalance walletBalanceApi = null;

	// analytics of the order
	HashMap<String, Object> extraParams = new HashMap<>();
	ArrayList<HashMap<String, Object>> analyticsItems = new ArrayList<>();

	/**
	 * Formats with no fraction digits; callers apply Math.ceil first, so the value is already
	 * whole when formatted.
	 */
	private DecimalFormat amountFormat = new DecimalFormat("#");
	private int pendingOrderId;
	/**
	 * Set when the cart changes at checkout. The next successful fetchCheckout applies the
	 * selected coupon again and then clears it, and onDialogDismissed reloads the checkout while
	 * it is set.
	 */
	private boolean cartModified = false;
	/**
	 * Request params stored only when an order completes without a payment handoff, then passed to
	 * logPurchaseEvent by onOrderPlaced; the other paths into onOrderPlaced pass whatever value is
	 * held, which may be null.
	 */
	private HashMap<String, String> lastRequestParams;
	/**
	 * Countdown dialog for an ICICI_UPI request, created lazily by showPaymentRequestDialog and
	 * reused afterwards.
	 */
	private CheckoutRequestPaymentDialog paymentRequestDialog;
	private ApiCancelOrder cancelOrderApi;
	/**
	 * True from startIciciUpiPayment until a terminal status arrives or the dialog timer ends;
	 * while it is true, onResume restarts polling one second after resume.
	 */
	private boolean isIciciPaymentInProgress;
	/**
	 * Last ICICI status acted on; startIciciUpiPayment sets it to null so the first status of a
	 * new payment is always handled.
	 */
	private IciciPaymentOrderStatus iciciPaymentOrderStatus;
	/**
	 * Defaults of 30 s between polls and 240 s overall; startIciciUpiPayment overwrites both with
	 * the server's values.
	 */
	private long iciciStatusPollInterval = 30000L;
	private long iciciPaymentTimeout = 240000L;
	/**
	 * Created on the first status poll and reused by every later poll.
	 */
	private Callback<IciciPaymentRequestStatus> iciciStatusCallback;

	// polls the ICICI payment status again and again while it is scheduled
	private Runnable iciciStatusPollRunnable = new Runnable() {
		@Override
		public void run() {
			fetchIciciPaymentStatus();
			// Re-posts itself right after sending the request. The request is asynchronous, so the
			// interval counts from each request start, and polling stops only when the runnable is
			// removed from the handler.
			activity.getHandler().postDelayed(this, iciciStatusPollInterval);
		}
	};

	private BroadcastReceiver iciciStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1001 is the default that marks a missing order_status extra; a broadcast is acted
			// on only when it carries a status and its order_id equals the id of the place-order
			// response the activity holds.
			Integer orderStatus = intent.getIntExtra("order_status", -1001);
			if (orderStatus.intValue() != -1001 && activity.getPlaceOrderResponse() != null
					&& activity.getPlaceOrderResponse().getOrderId().intValue() == intent.getIntExtra("order_id", 0)) {
				// is_menus chooses how the raw status maps to an order status. A missing message
				// becomes an empty string so onIciciPaymentStatusChanged is never given null.
				onIciciPaymentStatusChanged(IciciPaymentRequestStatus.toOrderStatus(intent.getBooleanExtra("is_menus", false), orderStatus, false),
						intent.hasExtra("message") ? intent.getStringExtra("message") : "");
			}
		}
	};

	/**
	 * Created once by showPriceMismatchDialog() and reused afterwards.
	 */
	private CheckoutPriceMismatchDialog priceMismatchDialog;

	private TextView tvPayableAmount;
	private RelativeLayout cartTopLayout;
	private TextView iciciLabelText;
	/**
	 * App type read from the "sp_apptype" preference in onCreateView; 4 and 8 make
	 * isMenusOrDeliveryOpen() true, 1 is treated as fresh, and 2 takes the meals-only paths.
	 */
	private int deliveryType;
	/**
	 * Item count from the last cart summary, passed to the price mismatch dialog.
	 */
	private int cartItemCount;

	private RecyclerView cardsRecycler;
	private TextView starOfferText;
	private TextView starTitleText;
	private ImageView cartSepIcon;
	private CardView becomeStarCard;
	/**
	 * JSON of the plan last chosen in the subscription spinner; setupBecomeStar starts it at the
	 * first plan, and addStarButton parses it back into subscription.
	 */
	private String subscriptionJson;

	/**
	 * False until the promo coupon dialog is first dismissed; refreshPromoCoupons keeps an earlier
	 * auto-applied coupon only while it is true.
	 */
	private boolean autoApplyCoupon;
	private TextView cashbackText;
	/**
	 * Running figure built by renderPriceBreakup: the total discount is added, and each
	 * non-delivery tax or charge, plus the delivery charge outside menus, is subtracted.
	 */
	double cartTotal;
	private LinearLayout minOrderLayout;
	private TextView orderViaFatafatText;

	private RelativeLayout mainLayout;
	private ImageView paytmIcon, cashIcon;
	private TextView deliveryChargesText;
	/**
	 * Set by onOrderPlaced, so that onStop leaves the activity's refresh-cart flag set after an
	 * order.
	 */
	private boolean isOrderPlaced = false;
	private RelativeLayout iciciUpiSaveLayout;
	private ImageView ivSaveVpa;

	private TextView deliveryTimeText;
	private ImageView locationIcon;
	private RecyclerView promoCouponsRecyclerView;

	private RecyclerView paymentsRecyclerView;
	private TextView addAddressText;
	private RelativeLayout slotsLayout;
	private RelativeLayout checkoutAmount;
	private RelativeLayout cartLayout;
	private ImageView addressArrowIcon;
	private ImageView slotArrowIcon;
	private ImageView paymentIcon;
	private ImageView promoIcon;
	private ImageView walletIcon;
	private LinearLayout cartInnerLayout;
	private boolean paymentRequested;
	private boolean slotSelected;
	/**
	 * When true, fetchCheckout sends the current location instead of the activity's LatLng;
	 * onCreateView sets it after consuming a pending address, and setUseDeliveryLocation changes
	 * it from outside.
	 */
	private boolean useDeliveryLocation = false;

	private TextView addressText;
	private ImageView iconImageView;

	private LinearLayout linearLayoutDeliverySlot;
	private float touchStartX;
	private TextView labelOrMinOrderView;

	/**
	 * The "change" button clears the cart through leaveCheckout(true). The "back" button tries
	 * to restore the delivery address. If that succeeds the checkout is reloaded and marked
	 * modified; if not, the checkout is left.
	 */
	private void showChangeCartDialog(final String message) {
		DialogPopup.alertPopupTwoButtonsWithListeners(activity, "", message,
				activity.getString(R.string.change),
				activity.getString(R.string.back),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						leaveCheckout(true);
						Utils.showToast(activity, activity.getString(R.string.your_cart_has_been_cleared));
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The activity's address refresh decides the path. cartModified is set
						// first, so the reload applies the selected coupon again against the
						// restored cart.
						if (activity.refreshDeliveryAddress(true, true)) {
							cartModified = true;
							loadCheckout(subscription, false);
						} else {
							leaveCheckout(false);
						}
					}
				}, false, false);
	}

	/**
	 * Amount after discount less the wallet cash share, floored at 0. Example: grand total 500,
	 * discount 50 and wallet balance 100 give 450 - min(450, 100) = 350; a menus cart paid in CASH
	 * uses no wallet cash and stays at 450.
	 */
	private double getAmountToPay() {
		double amount = getAmountAfterDiscount() - getJugnooCashAmount();
		return amount < 0 ? 0 : amount;
	}

	/**
	 * Checks that the chosen option can really pay before the order goes out. Wallet balances are
	 * compared with the rounded amount, so a balance of 349.6 against 349.6 to pay fails, because
	 * Math.round gives 350. Every failed check resets the slider and places nothing.
	 */
	private void validatePaymentAndPlaceOrder() {
		try {
			boolean goAhead = true;
			// A cash choice is refused when the vendor's applicable mode is ONLINE; outside menus
			// getVendor() is read here as well, and any exception ends the method silently.
			if (activity.getPaymentOption() == PaymentOption.CASH
					&& activity.getVendor().getApplicablePaymentMode().intValue() == ApplicablePaymentMode.ONLINE.getOrdinal()) {
				DialogPopup.alertPopup(activity, "", getString(R.string.store_accepts_online_payment_only));
				goAhead = false;
			} else if (activity.getPaymentOption() == PaymentOption.PAYTM) {
				// Three cases for a short wallet: not linked, so its row is tapped and the wallet
				// core handles it; a negative balance, which shows an alert; otherwise the
				// low-balance dialog offering a recharge. goAhead becomes false in all three.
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
				// JUGNOO_PAY needs pay data whose has-VPA flag is 1; otherwise its row is tapped
				// so the user can set it up.
				if (Data.getPayData() == null || Data.getPayData().getPay().getHasVpa().intValue() != 1) {
					jugnooPayLayout.performClick();
					goAhead = false;
				}
			} else if (activity.getPaymentOption() == PaymentOption.STRIPE_CARDS) {
				// Card options need a stored card id; "0" is the default when none has been
				// chosen, so the add-card row is tapped instead.
				if (Prefs.with(activity).getString("selected_stripe_card", "0").equalsIgnoreCase("0")) {
					addStripeCardLayout.performClick();
					goAhead = false;
				}
			} else if (activity.getPaymentOption() == PaymentOption.PAY_STACK_CARD
					&& Prefs.with(activity).getString("selected_stripe_card", "0").equalsIgnoreCase("0")) {
				addPayStackCardLayout.performClick();
				goAhead = false;
			}

			if (goAhead) {
				// ICICI_UPI also needs a VPA that is not empty after trimming.
				if (activity.getPaymentOption() == PaymentOption.ICICI_UPI
						&& TextUtils.isEmpty(editTextVpa.getText().toString().trim())) {
					Utils.showToast(activity, activity.getString(R.string.error_enter_virtual_payment_address));
					resetSlider();
					return;
				}
				// Disabled to block a double submit; the cancel button enables it again, and
				// placeOrder does so once its request is queued.
				activity.buttonPlaceOrder.setEnabled(false);
				// With the slider visible, the swipe itself counts as confirmation; the
				// button-only mode asks first.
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
	 * Static, so other screens can collect the menus cart. It appends, never clears, every item
	 * with a total quantity above zero; categories with subcategories add only their
	 * subcategories' items, and category-level items are read only when subcategories are null.
	 */
	public static ArrayList<Item> getCartItems(FreshActivity activity, ArrayList<Item> cartItems) {
		if (cartItems == null) {
			cartItems = new ArrayList<>();
		}
		if (activity.getVendorMenuResponse().getCategories() != null) {
			for (Category category : activity.getVendorMenuResponse().getCategories()) {
				if (category.getSubcategories() != null) {
					for (Subcategory subcategory : category.getSubcategories()) {
						for (Item item : subcategory.getItems()) {
							if (item.getTotalQuantity() > 0) {
								cartItems.add(item);
							}
						}
					}
				} else if (category.getItems() != null) {
					for (Item item : category.getItems()) {
						if (item.getTotalQuantity() > 0) {
							cartItems.add(item);
						}
					}
				}
			}

		}

		return cartItems;
	}

	/**
	 * For a subscription-only checkout, any cart change reloads the whole checkout and returns
	 * true, so callers skip removePromoIfAny.
	 */
	private boolean handleSubscriptionIfAny() {
		if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getIsSubscriptionOnly() == 1) {
			loadCheckout(subscription, false);
			return true;
		}
		return false;

	}

	/**
	 * Removes an applied coupon; an id above 0 marks a real coupon.
	 */
	private void removePromoIfAny() {
		if (getAppliedPromoCoupon() != null && getAppliedPromoCoupon().getId() > 0) {
			onOfferRemoved();
		}
	}

	/**
	 * Action 1 retries placeOrder from the positive button; any other action code only closes the
	 * dialog.
	 */
	private void showRetryErrorDialog(final DialogErrorType dialogErrorType, final int action) {
		DialogPopup.dialogNoInternet(activity, dialogErrorType, new product.clicklabs.jugnoo.utils.Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View view) {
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
	 * Retry prompt for a failed checkout fetch: the positive button fetches again with the same
	 * referral code. The last argument is true when no data is held for the current app type.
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
	 * Retrying resends the same message request through sendPaymentMessage.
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

	/**
	 * TranslateAnimation only moves the drawing and fillAfter is false, so onAnimationEnd writes
	 * endX into the real margins. The thumb is disabled while it moves so touches cannot fight the
	 * animation. Example: from 300 to 0 it animates by -300 and then sets leftMargin to 0.
	 */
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

	/**
	 * One-shot coupon passed in through two per-client preferences. A coupon matches only with the
	 * same id and the stored kind (CouponInfo when the flag is true, PromotionInfo otherwise) and
	 * is applied only when valid, yet the method returns true whenever a match is found, so
	 * refreshPromoCoupons skips its own toasts.
	 */
	private boolean applySavedCoupon() {
		boolean applied = false;
		String subParentId = Config.getLastOpenedClientId(activity);
		String couponSubParam = "sp_use_coupon_";
		String promotionSubParam = "sp_use_coupon_is_coupon_";
		try {
			int selectedCoupon = Prefs.with(activity).getInt(couponSubParam + subParentId, -1);
			boolean isCoupon = Prefs.with(activity).getBoolean(promotionSubParam +subParentId, false);
			if(selectedCoupon > 0){
				for(int i=0 ; i<promoCoupons.size();i++){
					PromoCoupon promoCoupon = promoCoupons.get(i);
					if((isCoupon && promoCoupon instanceof CouponInfo) || (!isCoupon && promoCoupon instanceof PromotionInfo)) {
						if(promoCoupon.getId() == selectedCoupon){
							if(promoCoupon.getIsValid() == 1) {
								if (applyCoupon(i)) {
									Utils.showToast(activity, activity.getString(R.string.offer_applied), 1);
								}
							}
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
		// Both preferences are cleared on every call, even after an exception, so a saved coupon
		// is tried once only.
		Prefs.with(activity).save(couponSubParam + subParentId, -1);
		Prefs.with(activity).save(promotionSubParam + subParentId, false);
		return applied;
	}


	/**
	 * With auto-apply on, the current selection is looked up by id in promoCoupons and returned as
	 * the list's own object, or null when absent; the activity is reset to the default coupon, and
	 * the first coupon the server flagged as selected then becomes its selection. Without
	 * auto-apply the current selection is returned, and reset to the default only when the list is
	 * empty.
	 */
	private PromoCoupon resolveSelectedCoupon() {
		if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getAutoApplyCoupon() == 1) {
			PromoCoupon selectedCoupon = activity.getSelectedPromoCoupon();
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
			if (selectedExists) {
				resolvedCoupon = selectedCoupon;
			}
			for (PromoCoupon coupon : promoCoupons) {
				if (coupon.getIsSelected() == 1) {
					activity.setSelectedPromoCoupon(coupon);
					break;
				}
			}
			return resolvedCoupon;
		} else if (activity.getUserCheckoutResponse() != null) {
			PromoCoupon selectedCoupon = activity.getSelectedPromoCoupon();
			if (promoCoupons.size() == 0) {
				activity.setSelectedPromoCoupon(promoCoupon);
			}
			return selectedCoupon;
		}
		return null;
	}


	/**
	 * Non-menus cart as JSON: one {sub_item_id, quantity} object per sub-item with a quantity
	 * above zero, e.g. lines with quantities 2 and 0 give a single entry. Each included line is
	 * also recorded for analytics, and a failure there does not drop its JSON entry.
	 */
	private String buildOrderItemsJson() {
		JSONArray jsonArray = new JSONArray();
		for (SubItem cartItem : subItems) {
			if (cartItem.getSubItemQuantitySelected() > 0) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("sub_item_id", cartItem.getSubItemId());
					jsonObject.put("quantity", cartItem.getSubItemQuantitySelected());
					jsonArray.put(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					int qty = cartItem.getSubItemQuantitySelected();
					String brandName = cartItem.getSubItemName();
					int id = cartItem.getSubItemId();
					String name = cartItem.getSubItemName();
					double itemPrice = cartItem.getPrice();
					// The analytics category is filled with the sub-item name.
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
	 * Menus cart as JSON, walking the vendor menu the same way getCartItems does; without a menu
	 * or categories it returns "[]".
	 */
	private String buildCategoryItemsJson() {
		JSONArray jsonArray = new JSONArray();
		if (activity.getVendorMenuResponse() != null && activity.getVendorMenuResponse().getCategories() != null) {
			for (Category category : activity.getVendorMenuResponse().getCategories()) {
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
	 * Each adapter is created once, with the currency of the first successful reply; later replies
	 * reach it through setResults in applySubscriptionInfo.
	 */
	private void setupCartAdapter(UserCheckoutResponse checkoutData) {
		if (isMenusOrDeliveryOpen()) {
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


	/**
	 * Polls the status of the place-order response the activity holds; menus and delivery carts
	 * use the menus API, others the fresh API. Only an ACTION_COMPLETE reply that passes the
	 * common error check changes the status, and the dialog's progress is dismissed after every
	 * reply.
	 */
	private void fetchIciciPaymentStatus() {
		if (MyApplication.getInstance().isOnline()) {
			final HashMap<String, String> params = new HashMap<>();

			params.put("order_id", String.valueOf(activity.getPlaceOrderResponse().getOrderId()));
			params.put("access_token", Data.userData.accessToken);
			params.put("client_id", Prefs.with(activity).getString("last_opened_client_id", Config.getAutosClientId()));
			HomeUtil.addDefaultParams(params);
			if (iciciStatusCallback == null) {
				iciciStatusCallback = new retrofit.Callback<IciciPaymentRequestStatus>() {
					@Override
					public void success(IciciPaymentRequestStatus iciciPaymentRequestStatus, Response response) {


						if (!SplashNewActivity.checkIfTrivialAPIErrors(activity, iciciPaymentRequestStatus.getFlag(), iciciPaymentRequestStatus.getError(), iciciPaymentRequestStatus.getMessage())) {
							if (iciciPaymentRequestStatus.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
								onIciciPaymentStatusChanged(iciciPaymentRequestStatus.getStatus(), iciciPaymentRequestStatus.getToastMessage());
							}
						}

						if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
							paymentRequestDialog.dismissProgress();
						}

					}

					// A failed poll, like an offline one below, also clears the dialog's requested
					// flag.
					@Override
					public void failure(RetrofitError error) {
						if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
							paymentRequestDialog.dismissProgress();
							paymentRequestDialog.setPaymentRequested(false);
						}
					}
				};
			}


			if (isMenusOrDeliveryOpen()) {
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
	 * Created once; fetchCheckout passes the currency code and currency from the checkout response
	 * as the two strings.
	 */
	private void setupChargesAdapter(String chargeText, String presentageText) {
		if(chargesAdapter == null) {
			chargesAdapter = new CheckoutChargesAdapter(activity, taxes, chargeText, presentageText);
			chargesListView.setAdapter(chargesAdapter);
		}
	}

	/**
	 * Leaves checkout when the cart is empty. For a non-menus cart the activity totals are zeroed
	 * first, and when the activity also asks to close checkout the back press happens twice.
	 */
	private void refreshCartState() {
		if (isMenusOrDeliveryOpen()) {
			if (cartItems.size() == 0) {
				activity.performBackPressed(false);
			}
		} else {
			if (subItems.size() == 0) {
				activity.updateCartTotals(0, 0);
                if(activity.shouldCloseCheckout()) {
                    activity.performBackPressed(false);
                }
				activity.performBackPressed(false);
			}
		}
	}

	/**
	 * Only ever sets the flag to true; a later unmatched address does not clear it.
	 */
	private void checkDeliveryAddress() {
		if (HomeUtil.findSavedAddress(activity, activity.getSelectedAddress(), false) != null) {
			hasOrderAddress = true;
		}
	}

	/**
	 * Leaves the checkout with one back press, whichever response type is held; the forced flag
	 * also asks the cart to refresh.
	 */
	private void leaveCheckout(boolean forceSetSliderTextToSlide) {
		if (forceSetSliderTextToSlide) {
			activity.setSlideText(activity.getDefaultSlideText());
		}
		if (activity.getMenusResponse() != null) {
			if (forceSetSliderTextToSlide) {
				activity.setRefreshCart(true);
			}
			activity.performBackPressed(false);
		} else if (activity.getProductsResponse() != null) {
			if (forceSetSliderTextToSlide) {
				activity.setRefreshCart(true);
			}
			activity.performBackPressed(false);
		} else {
			if (forceSetSliderTextToSlide) {
				activity.setRefreshCart(true);
			}
			activity.performBackPressed(false);
		}
	}

	/**
	 * Rebuilds availableSlots from the response. The held slot is dropped when it is inactive or
	 * no longer in any day's list (by Slot equality), and the first active slot becomes the
	 * selection when none is held. Example: Mon [s1 inactive, s2 active] and Tue [s3 active] with
	 * no selection picks s2.
	 */
	private void updateDeliverySlots() {
		if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getDeliverySlotsInfo() != null
				&& activity.getUserCheckoutResponse().getDeliverySlotsInfo().getDeliverySlots() != null) {
			availableSlots.clear();
			if (activity.getSelectedSlot() != null && activity.getSelectedSlot().getIsActiveSlot() != 1) {
				activity.setSelectedSlot(null);
			}
			if (activity.getSelectedSlot() != null) {
				boolean exists = false;
				for (DeliverySlot deliverySlot : activity.getUserCheckoutResponse().getDeliverySlotsInfo().getDeliverySlots()) {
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
	 * Delivery charge lookup. For meals (type 2) the checkout's delivery charge wins, then the
	 * pickup charge, then the vendor menu's rule applied to the subtotal without tip. Other types
	 * use the vendor menu's rule when present; otherwise the products response's rule, replaced by
	 * the checkout's delivery charge when that is set.
	 */
	private double computeDeliveryCharges() {
		double deliveryCharges;
		if (deliveryType == 2) {
			if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getDeliveryInfo().getDeliveryCharges() != null) {
				deliveryCharges = activity.getUserCheckoutResponse().getDeliveryInfo().getDeliveryCharges();
			} else if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getPickupInfo() != null
					&& activity.getUserCheckoutResponse().getPickupInfo().getCharges() != null) {
				deliveryCharges = activity.getUserCheckoutResponse().getPickupInfo().getCharges();
			} else {
				deliveryCharges = activity.getVendorMenuResponse().getDeliveryInfo().getDeliveryCharges(deliveryType, getTotalAmount(false));
			}
		} else {
			if (activity.getVendorMenuResponse() != null && activity.getVendorMenuResponse().getDeliveryInfo() != null) {
				deliveryCharges = activity.getVendorMenuResponse().getDeliveryInfo().getDeliveryCharges(deliveryType, getTotalAmount(false));
			} else {
				deliveryCharges = activity.getProductsResponse().getDeliveryInfo().getDeliveryCharges(deliveryType, getTotalAmount(false));
				if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getDeliveryInfo().getDeliveryCharges() != null) {
					deliveryCharges = activity.getUserCheckoutResponse().getDeliveryInfo().getDeliveryCharges();
				}
			}
		}
		// A user without an active subscription who is shown a subscription offer (non-null
		// description) is charged the offer's delivery charge instead.
		if(!Data.userData.isSubscriptionActive() && activity.getUserCheckoutResponse()!=null && activity.getUserCheckoutResponse().getSubscriptionInfo()!=null
				&& activity.getUserCheckoutResponse().getSubscriptionInfo().getDescription()!=null
				&& activity.getUserCheckoutResponse().getSubscriptionInfo().getDeliveryCharges()!=null){
			deliveryCharges = activity.getUserCheckoutResponse().getSubscriptionInfo().getDeliveryCharges();
		}
		return deliveryCharges;
	}


	/**
	 * Repaints the payment rows. The held option first passes the wallet core's availability
	 * check, which may swap it, and a cash-only vendor or checkout forces CASH. Then the saved
	 * coupon is tried, balances and link icons refresh, exactly one radio is lit, and prices are
	 * recomputed.
	 */
	private void updatePaymentOptionsUi() {
		try {
            activity.setPaymentOption(MyApplication.getInstance().getWalletCore().getPaymentOptionFromInt(
					MyApplication.getInstance().getWalletCore().getPaymentOptionAccAvailability(activity.getPaymentOption().getOrdinal())));

			if (stripeCardAdapter != null) {
				stripeCardAdapter.clearSelection();
			}

			if (payStackCardAdapter != null) {
				payStackCardAdapter.clearSelection();
			}

			// A failure in the cash-only check is swallowed so the rest of the repaint still runs.
			try {
				if (isMenusOrDeliveryOpen()) {
					if (activity.getVendor().getApplicablePaymentMode() == ApplicablePaymentMode.CASH.getOrdinal()) {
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

			// Saved coupons can only be matched once the coupon list has entries, so this runs
			// only for a non-empty list.
			if (promoCouponsAdapter != null && promoCoupons != null && promoCoupons.size() > 0) {
				if (applySavedCoupon()) {
					promoCouponsAdapter.notifyDataSetChanged();
				}
			}

			paytmValueView.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getPaytmBalanceStr()));
			paytmValueView.setTextColor(Data.userData.getPaytmBalanceColor(activity));

			mobikwikValueView.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getMobikwikBalanceStr()));
			mobikwikValueView.setTextColor(Data.userData.getMobikwikBalanceColor(activity));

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
				mobikwikValueView.setVisibility(View.VISIBLE);
				addMobikwikIcon.setVisibility(View.GONE);
			} else {
				mobikwikValueView.setVisibility(View.GONE);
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

			// All radios are reset first so that only the branch below lights one.
			final int deselected = R.drawable.ic_radio_button_normal, selected = R.drawable.ic_radio_button_selected;

			paytmRadio.setImageResource(deselected);
			stripeRadio.setImageResource(deselected);
			payStackRadio.setImageResource(deselected);
			mobikwikRadio.setImageResource(deselected);
			freeChargeRadio.setImageResource(deselected);
			jugnooPayRadio.setImageResource(deselected);
			cashRadio.setImageResource(deselected);
			otherModesRadio.setImageResource(deselected);
			upiRadio.setImageResource(deselected);
			iciciUpiRadio.setImageResource(deselected);

			if (activity.getPaymentOption() == PaymentOption.PAYTM) {
				paytmRadio.setImageResource(selected);

			} else if (activity.getPaymentOption() == PaymentOption.STRIPE_CARDS) {
				// With a card list present, the card adapter marks the default card instead of the
				// row's radio.
				if (stripeCardAdapter != null) {
					stripeCardAdapter.selectDefaultCard();
				} else {
					stripeRadio.setImageResource(selected);
				}

			} else if (activity.getPaymentOption() == PaymentOption.PAY_STACK_CARD) {
				if (payStackCardAdapter != null) {
					payStackCardAdapter.selectDefaultCard();
				} else {
					payStackRadio.setImageResource(selected);
				}

			} else if (activity.getPaymentOption() == PaymentOption.MOBIKWIK) {
				mobikwikRadio.setImageResource(selected);

			} else if (activity.getPaymentOption() == PaymentOption.FREECHARGE) {
				freeChargeRadio.setImageResource(selected);

			} else if (activity.getPaymentOption() == PaymentOption.JUGNOO_PAY) {
				jugnooPayRadio.setImageResource(selected);
			} else if (activity.getPaymentOption() == PaymentOption.RAZOR_PAY) {
				// RAZOR_PAY lights the UPI radio if UPI was picked earlier in this fragment
				// (isUpiSelected), otherwise the other-modes radio; once set, isUpiSelected is never cleared here.
				if (isUpiSelected) {
					upiRadio.setImageResource(selected);
				} else {
					otherModesRadio.setImageResource(selected);
				}
			} else if (activity.getPaymentOption() == PaymentOption.UPI_RAZOR_PAY) {
				isUpiSelected = true;
				upiRadio.setImageResource(selected);
			} else if (activity.getPaymentOption() == PaymentOption.ICICI_UPI) {
				iciciUpiRadio.setImageResource(selected);
			} else {
				cashRadio.setImageResource(selected);
			}

			// The VPA field and its label show only while ICICI_UPI is chosen.
			editTextVpa.setVisibility(activity.getPaymentOption() == PaymentOption.ICICI_UPI ? View.VISIBLE : View.GONE);
			iciciLabelText.setVisibility(activity.getPaymentOption() == PaymentOption.ICICI_UPI ? View.VISIBLE : View.GONE);

			// Prices must follow the option, because getJugnooCashAmount depends on it.
			updatePriceAndMinOrder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Purchase event for AppEventsLogger: every entry of analyticParams is copied into the bundle,
	 * then the order id, amount and a product type label for delivery types 4, 2, 8 and 1; type 3
	 * gets no label. The currency comes from the currency_code string resource.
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
	 * While a menus or delivery cart is open the vendor's applicable mode decides which options show.
	 * Otherwise the mode from the checkout response is used.
	 */
	private void refreshPaymentOptions() {
		try {
			if (isMenusOrDeliveryOpen()) {
				applyPaymentModeVisibility(this.activity.getVendor().getApplicablePaymentMode());
			} else {
				applyPaymentModeVisibility(getDefaultPaymentMode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches balances through a lazily created API object. Success and failure both reset the
	 * option to the wallet core default, rebuild and repaint the rows, and refresh the activity's
	 * pay views.
	 */
	private void fetchWalletBalance() {
		try {
			if (walletBalanceApi == null) {
				walletBalanceApi = new ApiFetchWalletBalance(activity, new ApiFetchWalletBalance.Callback() {
					@Override
					public void onFailure() {
						try {
							activity.setPaymentOption(getSelectedPaymentOption());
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
							activity.setPaymentOption(getSelectedPaymentOption());
							populatePaymentOptions();
							updatePaymentOptionsUi();
							activity.refreshPaymentViews();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			walletBalanceApi.getBalance(true, false, this.activity.getCurrentLatLng());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes every row visible, then hides by mode: CASH hides all online rows and the card list,
	 * ONLINE hides the cash row, and any other mode hides nothing. The pay stack rows are not
	 * touched here.
	 */
	private void applyPaymentModeVisibility(int applicablePaymentMode) {
		cashLayout.setVisibility(View.VISIBLE);
		paytmLayout.setVisibility(View.VISIBLE);
		addStripeCardLayout.setVisibility(View.VISIBLE);
		mobikwikLayout.setVisibility(View.VISIBLE);
		freeChargeLayout.setVisibility(View.VISIBLE);
		jugnooPayLayout.setVisibility(View.VISIBLE);
		otherModesLayout.setVisibility(View.VISIBLE);
		upiLayout.setVisibility(View.VISIBLE);
		iciciUpiLayout.setVisibility(View.VISIBLE);
		cardsRecycler.setVisibility(View.VISIBLE);

		if (applicablePaymentMode == ApplicablePaymentMode.CASH.getOrdinal()) {
			paytmLayout.setVisibility(View.GONE);
			mobikwikLayout.setVisibility(View.GONE);
			freeChargeLayout.setVisibility(View.GONE);
			jugnooPayLayout.setVisibility(View.GONE);
			otherModesLayout.setVisibility(View.GONE);
			upiLayout.setVisibility(View.GONE);
			iciciUpiLayout.setVisibility(View.GONE);
			addStripeCardLayout.setVisibility(View.GONE);
			cardsRecycler.setVisibility(View.GONE);
		} else if (applicablePaymentMode == ApplicablePaymentMode.ONLINE.getOrdinal()) {
			cashLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Refills the field list in place for the given product type. The fetched list is scanned for
	 * a hidden coupon and the first one found is removed; for a cash-only mode only coupons whose
	 * payment option maps to CASH are kept. The local list shadows the field, hence the this.
	 * prefix.
	 */
	private void loadPromoCoupons(int applicablePaymentMode, ProductType productType) {
		if(promoCoupons == null) promoCoupons = new ArrayList<>();
		promoCoupons.clear();

		ArrayList<PromoCoupon> promoCoupons = Data.userData.getCoupons(productType,
				activity, false);
		if (promoCoupons != null) {
			for (int i = 0; i < promoCoupons.size(); i++) {
				if (promoCoupons.get(i).isHidden()) {
					promoCoupons.remove(promoCoupons.get(i));
					break;
				}
			}
		}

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
	 * Only a pay info with status above -1 and a positive discount sets couponDiscount; every
	 * other case, an exception included, sets it to 0.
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
	 * Reports the purchase to analytics with revenue from the response and zero tax and shipping.
	 * The AppEventsLogger block has its own catch, so a failure there still lets the GAUtils calls
	 * run.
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
			GAUtils.trackPurchase(analyticsProducts, productAction);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Animates the thumb from its current margin back to 0 and restores the idle look; viewAlpha
	 * goes back to 1 when tagged "Disabled", otherwise to 0.
	 */
	private void resetSlider() {
		animateSlider(sliderLayoutParams.getMarginStart(), 0f);
		activity.rlSliderContainer.setBackgroundResource(R.drawable.bg_rectangle_gradient_normal);
		activity.relativeLayoutSlider.setBackgroundResource(R.drawable.capsule_slider_color_bg);
		activity.sliderText.setVisibility(View.VISIBLE);
		activity.viewAlpha.setAlpha(activity.viewAlpha.getTag() != null && activity.viewAlpha.getTag().equals("Disabled") ? 1f : 0f);
	}

	/**
	 * Recursive charge value. The base is the subtotal without tip, less the total discount when
	 * the charge applies after discount, and dependent charges are computed first and summed into
	 * baseCharge. Example: subtotal 400, discount 40, a 5% subtotal-level charge after discount
	 * with one dependent flat charge of 20 gives (360 + 20) * 0.05 = 19.
	 */
	private Double calculateCharge(Charges currentCharge, List<Charges> chargesList) {
		double price = getTotalAmount(false);
		if(currentCharge.getApplyAfterDiscount() == 1){
			price = price - getTotalDiscount();
		}
		Double baseCharge = 0.0;
		for (int i = 0; i < currentCharge.getDependentChargeIds().size(); i++) {
			try {
				// Dependents are looked up with indexOf on a Charges built from the id; an id not
				// in the list makes get(-1) throw, and the catch skips it.
				Charges charge = chargesList.get(chargesList.indexOf(new Charges(currentCharge.getDependentChargeIds().get(i))));
				baseCharge = baseCharge + calculateCharge(charge, chargesList);
			} catch (Exception ignored) {
			}

		}
		if (currentCharge.getType() == Charges.ChargeType.SUBTOTAL_LEVEL.getOrdinal()) {
			if (currentCharge.getIsPercent() == 1) // % charge
				return (price + baseCharge) * (Double.parseDouble(currentCharge.getValue()) / 100.0);
			else // flat charge
				return baseCharge + Double.parseDouble(currentCharge.getValue());
		} else if (currentCharge.getType() == Charges.ChargeType.ITEM_LEVEL.getOrdinal()) {
			// Item-level charge: the charge value names a tax key. Each cart item carrying that
			// key adds its price times the rate for a percent charge, or quantity times the value
			// for a flat one. Example with key "VAT" as a percent charge: items of 200 at 5 and
			// 100 at 12 give 10 + 12 = 22.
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
					if (currentCharge.getIsPercent() == 1) // % charge
						taxAmount = taxAmount + (item.getTotalPriceWithQuantity()) * (foundTax.getValue() / 100.0);
					else // flat charge
						taxAmount = taxAmount + (item.getTotalQuantity() * foundTax.getValue());
				}
			}
			if (currentCharge.getIsPercent() == 1) // % charge
				taxAmount = taxAmount + baseCharge * (currentCharge.getPercentValue() / 100.0);
			else // flat charge
				taxAmount = taxAmount + baseCharge;
			return taxAmount;
		}
		// Any other charge type is worth 0.
		return 0.0;
	}

	/**
	 * Confirmed look: green container, hidden hint and full alpha on viewAlpha.
	 */
	private void setSliderConfirmed() {
		activity.relativeLayoutSlider.setBackgroundResource(R.drawable.capsule_slider_confirm_color_bg);
		activity.rlSliderContainer.setBackgroundResource(R.color.slider_green);
		activity.sliderText.setVisibility(View.GONE);
		activity.viewAlpha.setAlpha(1f);
	}

	/**
	 * Shows the subscription card when subscriptions are on, none is active and the checkout asks
	 * for the card, with fallback texts for an empty title or offer. The first plan's JSON is
	 * stored up front, so addStarButton works even if the spinner is never touched.
	 */
	private void setupBecomeStar(){
		if (Data.userData.getShowSubscriptions() == 1 && !Data.userData.isSubscriptionActive()
				&& activity.getUserCheckoutResponse().getShowSubscriptionCard() == 1) {
			if (activity.getUserCheckoutResponse().getStarSubscriptionTitle() == null
					|| activity.getUserCheckoutResponse().getStarSubscriptionTitle().equalsIgnoreCase(""))
				starTitleText.setText(activity.getString(R.string.become_a_jugnoo_star, activity.getString(R.string.app_name)));
			else
				starTitleText.setText(activity.getUserCheckoutResponse().getStarSubscriptionTitle());
			if (activity.getUserCheckoutResponse().getStarSubscriptionText() == null
					|| activity.getUserCheckoutResponse().getStarSubscriptionText().equalsIgnoreCase(""))
				starOfferText.setText(activity.getResources().getString(R.string.add_to_avail_unlimited_free_deliveries));
			else
				starOfferText.setText(activity.getUserCheckoutResponse().getStarSubscriptionText());
			becomeStarCard.setVisibility(View.VISIBLE);
			becomeStarAdapter = new BecomeStarAdapter(getActivity(), Data.userData.getSubscriptionData().getSubscriptions());
			spinner.setAdapter(becomeStarAdapter);
			subscriptionJson = new Gson().toJson(Data.userData.getSubscriptionData().getSubscriptions().get(0));
			// The even-if-unchanged listener also fires when the same plan is picked again.
			spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
					SubscriptionData.Subscription item = Data.userData.getSubscriptionData().getSubscriptions().get(pos);
					subscriptionJson = new Gson().toJson(item);
					GAUtils.trackEvent(activity.getGaCategory(), "Checkout Subscription Modified ", item.getDescription());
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
	 * Fresh (type 1) uses the fresh info mode when it is not null, and meals (type 2) uses the
	 * meals mode unless it is -1; every other case allows BOTH.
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
	 * Static, taking the activity and dialog as arguments. Menus and delivery orders have no slot,
	 * so time and date stay empty; others show the slot's start-end time and day. The dialog must
	 * be a FreshOrderCompleteDialog without referral content and an OrderCompleteReferralDialog
	 * with it, as onOrderPlaced builds; a mismatched dialog shows nothing, yet the screen view is
	 * still tracked.
	 */
	public static void showOrderComplete(PlaceOrderResponse placeOrderResponse, Integer deliveryType, FreshActivity activity, OrderCompletDialog dialog) {
		Slot slot = placeOrderResponse.getSlot();
		String vendorName = placeOrderResponse.getVendorName();
		int productTypeOrdinal = deliveryType == 2 ? ProductType.MEALS.getOrdinal() :
				deliveryType == 4 ? ProductType.MENUS.getOrdinal() :
						deliveryType == 8 ? ProductType.DELIVERY_CUSTOMER.getOrdinal() :
								ProductType.FRESH.getOrdinal();
		String startEndTime = "";
		String date = "";
		boolean isScheduled = true;
		if (deliveryType == 4 || deliveryType == 8) {
			isScheduled = false;
		} else {
			startEndTime = DateOperations.formatTime(slot.getStartTime(), false) +
					" - " + DateOperations.formatTime(slot.getEndTime(), false);
			date = slot.getDayName();
		}

		if (placeOrderResponse.getReferralPopupContent() == null) {
			if (dialog instanceof FreshOrderCompleteDialog) {
				((FreshOrderCompleteDialog) dialog).show(String.valueOf(placeOrderResponse.getOrderId()),
						startEndTime, date, isScheduled, vendorName, placeOrderResponse, deliveryType, "");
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

	/**
	 * The slider container's start margin, subtracted from the raw touch X to get a position
	 * inside the track.
	 */
	private float getSliderMargin() {
		return ((RelativeLayout.LayoutParams) activity.relativeLayoutSlider.getLayoutParams()).getMarginStart();
	}

	/**
	 * setData replaces the listener on every call. Refresh polls once; when the timer ends,
	 * polling stops and one last status check runs; cancel calls the cancel API, and a successful
	 * cancel is handled as a CANCELLED status.
	 */
	private void showPaymentRequestDialog(String transactionNo, long timeoutMillis, ArrayList<String> messages, Long startTime) {

		if (paymentRequestDialog == null)
			paymentRequestDialog = CheckoutRequestPaymentDialog.init(activity);
		paymentRequestDialog.setData(transactionNo, startTime, timeoutMillis, messages, new CheckoutRequestPaymentDialog.CheckoutRequestPaymentListener() {
			@Override
			public void onRefreshClick() {
				fetchIciciPaymentStatus();
			}

			@Override
			public void onTimerComplete() {
				isIciciPaymentInProgress = false;
				activity.getHandler().removeCallbacks(iciciStatusPollRunnable);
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
								onIciciPaymentStatusChanged(IciciPaymentOrderStatus.CANCELLED, orderId);
							}
						});
					}
					// The product type sent with the cancel request depends on
					// isMenusOrDeliveryOpen(): MENUS for a menus or delivery cart, FRESH
					// otherwise.
					cancelOrderApi.cancelOrder(activity.getPlaceOrderResponse().getOrderId(),
							Prefs.with(activity).getString("last_opened_client_id", Config.getAutosClientId()),
							-1,
							isMenusOrDeliveryOpen() ?
									ProductType.MENUS.getOrdinal() :
									ProductType.FRESH.getOrdinal(), type, "");

				}
			}
		}, iciciUpiId);
		paymentRequestDialog.show();
	}

	/**
	 * The wallet core's default option, not the one the activity currently holds;
	 * populatePaymentOptions can change that default to a card option.
	 */
	private PaymentOption getSelectedPaymentOption() {
		return MyApplication.getInstance().getWalletCore().getDefaultPaymentOption();
	}

	/**
	 * Shows how far the wallet falls short. The figure is ceil(balance - ceil(amount)), e.g.
	 * balance 80.5 and amount 120.2 give ceil(80.5 - 121) = -40. A wallet that is not enabled goes
	 * straight to the recharge screen.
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
				String balAmount = Utils.getMoneyDecimalFormat().format(Math.ceil
						(Data.userData.getPaytmBalance() - Math.ceil(getAmountToPay())));
				new FreshWalletBalanceLowDialog(activity, callback)
						.show(R.string.dont_have_enough_paytm_balance, balAmount,
								checkoutCurrencyCode, checkoutCurrency,
								R.drawable.ic_paytm_big);
			} else if (paymentOption == PaymentOption.MOBIKWIK
					&& Data.userData.getMobikwikEnabled() == 1) {
				String balAmount = Utils.getMoneyDecimalFormat().format(Math.ceil
						(Data.userData.getMobikwikBalance() - Math.ceil(getAmountToPay())));
				new FreshWalletBalanceLowDialog(activity, callback)
						.show(R.string.dont_have_enough_mobikwik_balance, balAmount,
								checkoutCurrencyCode, checkoutCurrency,
								R.drawable.ic_mobikwik_big);
			} else if (paymentOption == PaymentOption.FREECHARGE
					&& Data.userData.getFreeChargeEnabled() == 1) {
				String balAmount = Utils.getMoneyDecimalFormat().format(Math.ceil
						(Data.userData.getFreeChargeBalance() - Math.ceil(getAmountToPay())));
				new FreshWalletBalanceLowDialog(activity, callback)
						.show(R.string.dont_have_enough_freecharge_balance, balAmount,
								checkoutCurrencyCode, checkoutCurrency,
								R.drawable.ic_freecharge_big);

			} else {
				openWalletRecharge(paymentOption);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tip is added only when asked for, with no active subscription and with tip options
	 * present, e.g. subtotal 300 and tip 20 give 320, or 300 when includeTip is false.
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

	/**
	 * Layout width of the thumb, used to centre it under the finger.
	 */
	private float getSliderWidth() {
		return activity.tvSlide.getLayoutParams().width;
	}

	/**
	 * The order-via-chat link shows only when the activity is expanded, the checkout's min-order
	 * flag is set and the app type is 8.
	 */
	private void updateMinOrderLabel(boolean textChanged){
		if(activity.expanded && textChanged && activity.getAppType() == 8){
			orderViaFatafatText.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.labelOrMinOrder).setVisibility(View.VISIBLE);
		}else {
			orderViaFatafatText.setVisibility(View.GONE);
			rootView.findViewById(R.id.labelOrMinOrder).setVisibility(View.GONE);
		}
	}
	/**
	 * The checkout response's discount is computed on the subtotal and added to couponDiscount.
	 */
	private double getTotalDiscount() {
		if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getDiscountInfo() != null) {
			return couponDiscount + activity.getUserCheckoutResponse().getDiscountInfo().getDiscount(subtotal);
		}
		return couponDiscount;
	}

	/**
	 * Floored at 0 so a discount larger than the total never gives a negative amount.
	 */
	private double getAmountAfterDiscount() {
		double amountToPay = getGrandTotal() - getTotalDiscount();
		return amountToPay < 0 ? 0 : amountToPay;
	}

	/**
	 * Sums (old price - price) * quantity over lines that have an old price, e.g. old "60", price
	 * 50 and quantity 2 add 20. A parse failure stops the loop and returns what was summed so far.
	 */
	private double getTotalSavings() {
		double totalSavings = 0 ;
		try {
			for(SubItem subItem : subItems){
				if(!TextUtils.isEmpty(subItem.getOldPrice())){
					totalSavings = totalSavings + (Double.parseDouble(subItem.getOldPrice()) - subItem.getPrice()) * subItem.getSubItemQuantitySelected();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		return totalSavings;
	}

	/**
	 * For a menus or delivery cart the charges summed into chargesTotal by renderPriceBreakup
	 * are used, so that method must run first for the total to be current.
	 */
	private double getGrandTotal(){
		// Example outside menus: subtotal 300, no tip, delivery 30 and taxes 15 give 345.
		return isMenusOrDeliveryOpen() ? getTotalAmount(true) + chargesTotal + getTaxesTotal()
				: getTotalAmount(true) + computeDeliveryCharges() + getTaxesTotal();
	}

	/**
	 * Taxes come from the checkout response, computed on the subtotal and total discount, or 0
	 * before any response.
	 */
	private double getTaxesTotal(){
		if (activity.getUserCheckoutResponse() != null) {
			return activity.getUserCheckoutResponse().getTaxesTotal(subtotal, getTotalDiscount());
		}
		return 0.0;
	}

	private void updatePriceAndMinOrder() {

		try {
			// A menus or delivery cart reads the menus cart summary; otherwise the regular cart
			// summary.
			Pair<Double, Integer> priceAndItemCount = isMenusOrDeliveryOpen() ? activity.getMenusCartSummary() : activity.getCartSummary();
			// subtotal must be set before updateCartSummary and renderPriceBreakup, which both
			// read it.
			subtotal = priceAndItemCount.first;
			updateCartSummary(priceAndItemCount);
			renderPriceBreakup();

			// Minimum order check: when the minimum less the subtotal is positive the label shows
			// and the activity is told the minimum is not met, e.g. minimum 200 and subtotal 150.
			// It applies to menus or delivery carts and to app type 1, both only with a vendor;
			// every other case counts the minimum as met.
			if(isMenusOrDeliveryOpen() && activity.getVendor()!=null){
				if (activity.getVendor().getMinimumOrderAmount() - subtotal > 0) {
					minOrderLabel.setText(activity.getString(R.string.min_order_checkout, Utils.getMoneyDecimalFormat().format(activity.getVendor().getMinimumOrderAmount())));
					minOrderLabel.setVisibility(View.VISIBLE);
					minOrderLayout.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.VISIBLE);
					activity.setMinOrderSatisfied(false);
				} else {
					activity.setMinOrderSatisfied(true);
					minOrderLabel.setVisibility(View.GONE);
					minOrderLayout.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
				}
			}

			else if (activity.getAppType() == 1 && activity.getVendor() != null) {
				if (activity.getVendor().getMinimumOrderAmount() - subtotal > 0) {
					minOrderLabel.setText(activity.getString(R.string.min_order_checkout, Utils.getMoneyDecimalFormat().format(activity.getVendor().getMinimumOrderAmount())));
					minOrderLabel.setVisibility(View.VISIBLE);
					minOrderLayout.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.VISIBLE);
					activity.setMinOrderSatisfied(false);
				} else {
					activity.setMinOrderSatisfied(true);
					minOrderLabel.setVisibility(View.GONE);
					minOrderLayout.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
				}
			}
			else{
				activity.setMinOrderSatisfied(true);
				minOrderLabel.setVisibility(View.GONE);
				minOrderLayout.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the wallet screen for the option. Linked wallets open the add-money path and unlinked
	 * ones the add-wallet path, prefilled with the rounded-up shortfall, e.g. 120.2 to pay with
	 * 80.5 held gives ceil(39.7), shown as "40". JUGNOO_PAY opens MainActivity instead, and any
	 * other option opens the plain wallet path.
	 */
	private void openWalletRecharge(PaymentOption paymentOption) {

		try {
			Intent paymentIntent = new Intent(activity, PaymentActivity.class);
			paymentIntent.putExtra("wallet_type", paymentOption.getOrdinal());
			if (paymentOption == PaymentOption.PAYTM) {
				paymentIntent.putExtra("paymentActivityPath", Data.userData.getPaytmEnabled() == 1
						? PaymentActivityPath.WALLET_ADD_MONEY.getOrdinal() : PaymentActivityPath.ADD_WALLET.getOrdinal());
				paymentIntent.putExtra("payment_recharge_value",
						amountFormat.format(Math.ceil(getAmountToPay() - Data.userData.getPaytmBalance())));
			} else if (paymentOption == PaymentOption.MOBIKWIK) {
				paymentIntent.putExtra("paymentActivityPath", Data.userData.getMobikwikEnabled() == 1
						? PaymentActivityPath.WALLET_ADD_MONEY.getOrdinal() : PaymentActivityPath.ADD_WALLET.getOrdinal());
				paymentIntent.putExtra("payment_recharge_value",
						amountFormat.format(Math.ceil(getAmountToPay() - Data.userData.getMobikwikBalance())));
			} else if (paymentOption == PaymentOption.FREECHARGE) {
				paymentIntent.putExtra("paymentActivityPath", Data.userData.getFreeChargeEnabled() == 1
						? PaymentActivityPath.WALLET_ADD_MONEY.getOrdinal() : PaymentActivityPath.ADD_WALLET.getOrdinal());
				paymentIntent.putExtra("payment_recharge_value",
						amountFormat.format(Math.ceil(getAmountToPay() - Data.userData.getFreeChargeBalance())));
			} else if (paymentOption == PaymentOption.JUGNOO_PAY) {
				paymentIntent.setClass(activity, MainActivity.class);
				paymentIntent.putExtra("go_back", 1);
			} else {
				paymentIntent.putExtra("paymentActivityPath",
						PaymentActivityPath.WALLET.getOrdinal());
			}
			activity.startActivity(paymentIntent);
			activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Matches local sub-items to the server cart by id; each matched server entry is removed from
	 * the response list so it cannot match twice. Lines missing on the server, or with a negative
	 * status or no quantity, are dropped, and i-- keeps the index right after a removal. Kept
	 * lines take the server's quantity, name, unit and price.
	 */
	private void syncCartWithResponse(UserCheckoutResponse userCheckoutResponse) {
		boolean showSnackbar = false;
		if(userCheckoutResponse.getCartItems()!=null) {
			for (int i = 0 ; i < subItems.size() ; i++) {
				SubItem subItem = subItems.get(i);
				int position = userCheckoutResponse.getCartItems().indexOf(userCheckoutResponse.new CartItem(subItem.getSubItemId()));
				if (position > -1) {
					UserCheckoutResponse.CartItem cartItem = userCheckoutResponse.getCartItems().remove(position);
					if (cartItem.getStatus() < 0 || cartItem.getQuantity() <= 0) {
						subItems.remove(i--);
						showSnackbar = true;
					} else {
						showSnackbar = showSnackbar
								|| !subItem.getPrice().equals(cartItem.getPrice())
								|| !subItem.getSubItemQuantitySelected().equals(cartItem.getQuantity())
								|| !subItem.getSubItemName().equalsIgnoreCase(cartItem.getName())
								|| !subItem.getUnit().equalsIgnoreCase(cartItem.getUnit());
						subItem.setSubItemQuantitySelected(cartItem.getQuantity());
						subItem.setSubItemName(cartItem.getName());
						subItem.setUnit(cartItem.getUnit());
						subItem.setPrice(cartItem.getPrice());
					}
				} else {
					subItems.remove(i--);
					showSnackbar = true;
				}
			}
		}


		// Only a real change saves the cart back to the activity and flags the cart as changed at
		// checkout.
		if(showSnackbar) {
			activity.saveSubItemsToCart(subItems);
			cartItemsAdapter.notifyDataSetChanged();
			activity.setCartChangedAtCheckout(true);
		}
		applySubscriptionInfo(userCheckoutResponse);
	}
	/**
	 * One JSON object per ItemSelected, so one item with two different customisations gives two
	 * entries. Example: quantity 2 with customisation 7 and options 3 and 4 gives
	 * {"item_id":...,"quantity":2,"key_notes":...,"customisations":[{"id":7,"options":[{"id":3},{"id":4}]}]};
	 * an entry that fails is skipped.
	 */
	private void buildItemsJson(List<Item> items, JSONArray jSubItemArray) {
		for(Item item : items){
			if(item.getItemSelectedList().size() > 0){
				for(ItemSelected itemSelected : item.getItemSelectedList()){
					try {
						JSONObject jSubItem = new JSONObject();

						jSubItem.put("item_id", itemSelected.getRestaurantItemId());
						jSubItem.put("quantity", itemSelected.getQuantity());
						jSubItem.put("key_notes", itemSelected.getSpecialInstructions());

						JSONArray customiseArray = new JSONArray();
						for(CustomizeItemSelected c : itemSelected.getCustomizeItemSelectedList()){
							JSONObject customiseObject = new JSONObject();
							customiseObject.put("id", c.getCustomizeId());

							JSONArray option = new JSONArray();
							for(Integer i: c.getCustomizeOptions()) {
								JSONObject optObj = new JSONObject();
								optObj.put("id", i);
								option.put(optObj);
							}
							customiseObject.put("options", option);
							customiseArray.put(customiseObject);
						}

						// The customisations key is left out when an entry has none.
						if(customiseArray.length() > 0)
							jSubItem.put("customisations", customiseArray);
						jSubItemArray.put(jSubItem);
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Loads offers for the delivery type: meals and grocery read the user's coupons directly,
	 * others go through loadPromoCoupons with the vendor or default mode. It then resolves the
	 * selection, may keep an auto-applied coupon, refreshes the wallet discount and list, and
	 * toasts when the selection changed.
	 */
	private void refreshPromoCoupons() {
		try {
			if (deliveryType == 2) {
				promoCoupons = Data.userData.getCoupons(ProductType.MEALS, activity, false);
			} else if (deliveryType == 3) {
				promoCoupons = Data.userData.getCoupons(ProductType.GROCERY, activity, false);
			} else if (deliveryType == 4){
				loadPromoCoupons(activity.getVendor().getApplicablePaymentMode(), ProductType.MENUS);
			} else if (deliveryType == 8) {
				loadPromoCoupons(activity.getVendor().getApplicablePaymentMode(), ProductType.DELIVERY_CUSTOMER);
			} else {
				loadPromoCoupons(getDefaultPaymentMode(), ProductType.FRESH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null coupon list hides the offers layout and skips coupon selection.
		if (promoCoupons != null) {
			if(promoCoupons.size() > 0){
				couponRecycler.setVisibility(View.VISIBLE);
				noOffersView.setVisibility(View.GONE);
			} else{
				couponRecycler.setVisibility(View.GONE);
				noOffersView.setVisibility(View.VISIBLE);
			}
			PromoCoupon coupon = resolveSelectedCoupon();
			// An earlier coupon is put back only after the coupon dialog has been dismissed once,
			// when the checkout auto-applies, the coupon still gives a positive discount and is
			// valid, and no server-flagged coupon replaced the default selection.
			if (autoApplyCoupon && activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getAutoApplyCoupon() == 1
					&& coupon != null && coupon.getDiscount() > 0
					&& promoCoupon.matches(activity.getSelectedPromoCoupon()) && coupon.getIsValid() == 1) {
				activity.setSelectedPromoCoupon(coupon);
			}
			loadWalletDiscount();
			promoCouponsAdapter.setList(promoCoupons);

			// The toasts compare the earlier coupon with the new selection: default to a real
			// coupon, or one real coupon to another, announces the new title; a real coupon to the
			// default announces removal. A matched saved coupon skips them.
			if (!applySavedCoupon() && coupon != null) {
				if (activity.getSelectedPromoCoupon()!=null && !coupon.matches(activity.getSelectedPromoCoupon())) {
					if (coupon.matches(promoCoupon) && !activity.getSelectedPromoCoupon().matches(promoCoupon)) {
						Utils.showToast(activity, activity.getString(R.string.offer_applied) + ": " + activity.getSelectedPromoCoupon().getTitle());
					} else if (!coupon.matches(promoCoupon) && activity.getSelectedPromoCoupon().matches(promoCoupon)) {
						Utils.showToast(activity, activity.getString(R.string.offer_removed_alert));
					} else if (!coupon.matches(promoCoupon) && !activity.getSelectedPromoCoupon().matches(promoCoupon)) {
						Utils.showToast(activity, activity.getString(R.string.offer_applied) + ": " + activity.getSelectedPromoCoupon().getTitle());
					}
				}
			}
		} else {
			offersLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the vendor name with the given message, or with the vendor address when the message is
	 * empty; outside menus, or with no vendor, the block is hidden.
	 */
	private void updateDeliveryInfo(String deliveryAddress) {
		if(isMenusOrDeliveryOpen() && activity.getVendor()!=null) {
			deliveryFromLayout.setVisibility(View.VISIBLE);
			deliveryNameText.setText(activity.getVendor().getName());

			if (TextUtils.isEmpty(deliveryAddress)) {
				deliveryFromAddressText.setText(activity.getVendor().getAddress());
			} else {
				deliveryFromAddressText.setText(deliveryAddress);
			}
		}
		else
			deliveryFromLayout.setVisibility(View.GONE);
	}

	/**
	 * Hands the subscription info to the cart adapter for display. The star card is hidden once
	 * the info carries a subscription and shown while it does not, a non-menus cart getting null
	 * in that case; it is always hidden when subscriptions are off or already active.
	 */
	private void applySubscriptionInfo(UserCheckoutResponse userCheckoutResponse) {
		if (Data.userData.getShowSubscriptions() == 1 && !Data.userData.isSubscriptionActive() &&
				userCheckoutResponse.getShowSubscriptionCard().intValue() == 1) {
			if(userCheckoutResponse.getSubscriptionInfo() != null && userCheckoutResponse.getSubscriptionInfo().getSubscription()!=null) {
				if(isMenusOrDeliveryOpen())
					menusCartAdapter.setResults(cartItems, userCheckoutResponse.getSubscriptionInfo(), userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
				else
					cartItemsAdapter.setResults(subItems, userCheckoutResponse.getSubscriptionInfo(), userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
				becomeStarCard.setVisibility(View.GONE);
			} else {
				if(isMenusOrDeliveryOpen())
					menusCartAdapter.setResults(cartItems, userCheckoutResponse.getSubscriptionInfo(), userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
				else
					cartItemsAdapter.setResults(subItems, null, userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
				becomeStarCard.setVisibility(View.VISIBLE);
			}
		} else {
			becomeStarCard.setVisibility(View.GONE);
		}

	}

	/**
	 * The server's chosen slot id overrides the held selection; the first matching slot wins, and
	 * a null delivery info leaves the selection as it is.
	 */
	private void selectDeliverySlot(UserCheckoutResponse.DeliveryInfo deliveryInfo) {
		if(deliveryInfo!=null) {
			for (DeliverySlot deliverySlot : activity.getUserCheckoutResponse().getDeliverySlotsInfo().getDeliverySlots()) {
				for (Slot slot : deliverySlot.getSlots()) {
					if (slot.getSlotId().equals(deliveryInfo.getSlotId())) {
						activity.setSelectedSlot(slot);
						return;
					}
				}
			}
		}
	}

	private double getJugnooCashAmount(){
		// Paying in cash for a menus or delivery cart uses no wallet balance; otherwise it uses
		// the smaller of the amount to pay and the balance.
		return isMenusOrDeliveryOpen() && activity.getPaymentOption() == PaymentOption.CASH ? 0 : Math.min(getAmountAfterDiscount(), Data.userData.getJugnooBalance());
	}

	/**
	 * Cashback banner for meals or menus and delivery users with an active subscription. A
	 * non-empty server message has its {{{cashback_value}}} placeholder replaced with the amount;
	 * otherwise a default string is used.
	 */
	private void updateCashbackView() {
		if ((deliveryType == 2 || isMenusOrDeliveryOpen())
				&& Data.userData != null && Data.userData.isSubscriptionActive() && activity.getUserCheckoutResponse() != null
				&& activity.getUserCheckoutResponse().getDiscountInfo() != null) {
			// The base differs by mode: a menus or delivery cart uses getTotalAmount(false), otherwise
			// the grand total.
			double totalAmount =  isMenusOrDeliveryOpen() ? getTotalAmount(false) : getGrandTotal();
			double cashbackAmount = activity.getUserCheckoutResponse().getDiscountInfo().getCashback(totalAmount);
			// Outside menus and delivery the cashback is taken as the rounding gap, e.g. total
			// 105.6 and cashback 10.3 give round(105.6 - round(95.3)) = round(10.6) = 11.
			cashbackAmount = isMenusOrDeliveryOpen() ? Math.round(cashbackAmount)
							: Math.round(totalAmount - Math.round(totalAmount - cashbackAmount));

			// The star savings card is shown only for a positive rounded cashback.
			if (cashbackAmount > 0) {
				starSavingsCard.setVisibility(View.VISIBLE);
				String cashbackMessage = TextUtils.isEmpty(
						activity.getUserCheckoutResponse().getDiscountInfo().getCashbackMessage()) ? activity.getString(R.string.you_will_receive_cashback_on_order,
						Utils.getDecimalFormat().format(cashbackAmount)) :
						activity.getUserCheckoutResponse().getDiscountInfo().getCashbackMessage().replace("{{{cashback_value}}}",
								activity.getString(R.string.rupees_value_format, Utils.getDecimalFormat().format(cashbackAmount)));

				cashbackText.setText(cashbackMessage);
			} else {
				starSavingsCard.setVisibility(View.GONE);
			}
		} else {
			starSavingsCard.setVisibility(View.GONE);
		}
	}
	/**
	 * Turns a finger position into a left margin so the finger sits at the thumb's centre, e.g.
	 * position 250 with a thumb 100 wide gives margin 200.
	 */
	private float getCenteredOffset(float position) {
		return position - getSliderWidth() / 2;
	}
	private void updateCartSummary(Pair<Double, Integer> priceAndItemCount) {
		// The sub-total row is set to the total amount, and the total row briefly holds the
		// subtotal until renderPriceBreakup sets the rounded amount to pay.
		subTotalTax.setValue(getTotalAmount(true));
		cartItemCount = priceAndItemCount.second;
		cartItemsCountText.setText(activity.getString(R.string.cart_items_format, String.valueOf(priceAndItemCount.second)));

		totalTax.setValue(priceAndItemCount.first);

		if (chargesAdapter != null) {
			chargesAdapter.notifyDataSetChanged();
		}
	}

	private boolean isFreshOrder(){
		return deliveryType == 1;
	}
	private boolean isMenusOrder() {
		return deliveryType == 4;
	}

	/**
	 * Rebuilds every price row in order: sub total, discount when positive, each response tax,
	 * then menus charges or the delivery charge, wallet cash, total savings for fresh, and finally
	 * the total. It also writes the saved notes into the notes field and updates the pay button
	 * text.
	 */
	private void renderPriceBreakup(){
		// Setting the text fires the notes watcher, which stores the same text back on the
		// activity.
		deliveryInstructionsEdit.setText(activity.getDeliveryNotes());
		taxes.clear();
		taxes.add(subTotalTax);
		discountTaxes.clear();
		discountTaxes.add(subTotalTax);
		cartTotal = 0.0;
		double totalDiscount = getTotalDiscount();
		if (totalDiscount > 0) {
			cartTotal +=totalDiscount;
			taxes.add(new Tax(activity.getString(R.string.discount), totalDiscount));
		}

		if (activity.getUserCheckoutResponse()!=null && activity.getUserCheckoutResponse().getTaxes() != null) {
			for (Tax tax : activity.getUserCheckoutResponse().getTaxes()) {
				// Each tax is computed on the subtotal and total discount; rows whose key contains
				// "delivery charges" stay out of discountTaxes and cartTotal.
				Tax taxRow = new Tax(tax.getKey(), tax.calculateValue(subtotal, getTotalDiscount()));
				taxes.add(taxRow);
				if(!taxRow.getKey().toLowerCase().contains("delivery charges")){
					cartTotal-=taxRow.getValue();
					discountTaxes.add(taxRow);
				}
			}
		}
		if(isMenusOrDeliveryOpen()){
			// chargesTotal is reset and summed here, before getAmountToPay runs below, because
			// getGrandTotal reads it for menus carts.
			chargesTotal = 0.0;
			for(Charges charges: activity.getVendorMenuResponse().getCharges()){
				Tax tax = new Tax(charges.getText(), (calculateCharge(charges, activity.getVendorMenuResponse().getCharges())));
				// A zero charge is shown only when forced, but every charge still counts toward
				// chargesTotal.
				if(tax.getValue() > 0 || charges.getForceShow() == 1) {
					taxes.add(tax);
					if (!tax.getKey().toLowerCase().contains("delivery charges")) {
						cartTotal -= tax.getValue();
						discountTaxes.add(tax);
					}
				}
				chargesTotal += tax.getValue();
			}
		}
		else{
			// Outside menus the delivery charge row is always added, even at 0.
			cartTotal -= computeDeliveryCharges();
			taxes.add(new Tax(activity.getString(R.string.delivery_charges), computeDeliveryCharges()));
		}

		// The wallet cash row appears only when something is left to pay and some wallet cash is
		// used.
		if(getAmountAfterDiscount() > 0){
			if(getJugnooCashAmount() > 0){
				taxes.add(new Tax(activity.getString(R.string.jugnoo_cash, getString(production.movex.customer.R.string.app_name)), getJugnooCashAmount()));
			}
		}

		if(isFreshOrder()) {
			double totalSavings = getTotalSavings();
			if (totalSavings > 0) {
				taxes.add(new Tax(activity.getString(R.string.total_savings), totalSavings));
			}
		}

		// The total row shows the amount to pay rounded to a whole number.
		totalTax.setValue((double) Math.round(getAmountToPay()));
		taxes.add(totalTax);
		discountTaxes.add(totalTax);
		if (chargesAdapter != null) {
			chargesAdapter.notifyDataSetChanged();
		}

		// While the order-complete dialog is showing, the button text is left as it is.
		if (orderCompleteDialog == null || orderCompleteDialog.getDialog() == null || !orderCompleteDialog.getDialog().isShowing()) {
			if (getAmountToPay() > 0) {
				activity.buttonPlaceOrder.setText(getString(R.string.pay_format, Utils.formatCurrencyAmount(getAmountToPay(), activity.getUserCheckoutResponse().getCurrencyCode(), activity.getUserCheckoutResponse().getCurrency())));
				activity.tvSlide.setText(getString(R.string.pay_format, Utils.formatCurrencyAmount(getAmountToPay(), activity.getUserCheckoutResponse().getCurrencyCode(), activity.getUserCheckoutResponse().getCurrency())));
			} else {
				activity.buttonPlaceOrder.setText(activity.getResources().getString(R.string.place_order));
				activity.tvSlide.setText(activity.getResources().getString(R.string.place_order));
			}
		}
		updateCashbackView();
	}

	// Acts only when the status differs from the last one received
	private void onIciciPaymentStatusChanged(IciciPaymentOrderStatus status, String message) {
		if (iciciPaymentOrderStatus == null || status != iciciPaymentOrderStatus) {
			switch (status) {
				case FAILURE:
				case EXPIRED:
				case CANCELLED:
					// Terminal failure states stop the polling loop first; without removing the
					// runnable it would keep re-posting itself every iciciStatusPollInterval.
					isIciciPaymentInProgress = false;
					activity.getHandler().removeCallbacks(iciciStatusPollRunnable);
					if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
						paymentRequestDialog.dismiss();
					}
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					Data.resetCheckoutState(activity.getAppType());
					break;
				case SUCCESSFUL:
				case PROCESSED:
				case COMPLETED:
					isIciciPaymentInProgress = false;
					activity.getHandler().removeCallbacks(iciciStatusPollRunnable);
					if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
						paymentRequestDialog.dismiss();
					}
					// On success the held response completes like a normal order before the
					// checkout state is reset.
					onOrderPlaced(activity.getPlaceOrderResponse());
					Data.resetCheckoutState(activity.getAppType());
					break;
				default:
					break;
			}
		}
		// The status is stored even when nothing was done, so two PROCESSED replies in a row
		// complete the order only once.
		iciciPaymentOrderStatus = status;
	}

	/**
	 * Starts polling for an ICICI_UPI order. The server sets timeout and interval, and a missing
	 * start time becomes now, so a resumed payment keeps its first start time. The response is
	 * saved per app type with Data.savePlaceOrderResponse, and fetchCheckout later reads it back
	 * as the pending response to resume it.
	 */
	private void startIciciUpiPayment(PlaceOrderResponse.IciciUpi iciciUpi, String iciciMerchantTxnNo) {
		this.iciciPaymentOrderStatus = null;
		isIciciPaymentInProgress = true;
		this.iciciPaymentTimeout = iciciUpi.getTimeoutMillis();
		this.iciciStatusPollInterval = iciciUpi.getPollIntervalMillis();
		iciciUpi.setStartTime(iciciUpi.getStartTime() == null ? System.currentTimeMillis() : iciciUpi.getStartTime());
		if (activity.getPlaceOrderResponse() != null) {
			activity.getPlaceOrderResponse().setAppType(activity.getAppType());
			// isMenusOrDeliveryOpen() is true for menus and delivery orders, so the vendor name is filled
			// for them whenever an opened vendor exists; otherwise it is an empty string.
			activity.getPlaceOrderResponse().setVendorName(isMenusOrDeliveryOpen() && activity.getVendor() != null
					? activity.getVendor().getName() : "");
		}
		Data.savePlaceOrderResponse(activity.getPlaceOrderResponse(), activity.getAppType());
		showPaymentRequestDialog(iciciMerchantTxnNo, iciciPaymentTimeout, iciciUpi.getMessages(),
				iciciUpi.getStartTime() == null ? System.currentTimeMillis() : iciciUpi.getStartTime());
		// The first status check runs one interval after start, not at once; each run of
		// iciciStatusPollRunnable then schedules the next.
		activity.getHandler().postDelayed(iciciStatusPollRunnable, iciciStatusPollInterval);
	}

	/**
	 * Rebuilds the payment rows from the wallet core config, in config order and only for enabled
	 * entries. removeAllViews detaches the rows first so they can be added again; card rows need a
	 * vendor mode of BOTH or ONLINE, and adding one makes its option the wallet core default.
	 * Visibility by mode is applied at the end.
	 */
	private void populatePaymentOptions() {
		try {
			ArrayList<PaymentModeConfigData> paymentModeConfigDatas = MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas();
			if (paymentModeConfigDatas != null && paymentModeConfigDatas.size() > 0) {
				walletContainer.setVisibility(View.VISIBLE);
				walletContainer.removeAllViews();
				for (PaymentModeConfigData data : paymentModeConfigDatas) {
					if(data.getEnabled() == 1) {
						if (data.getPaymentOption() == PaymentOption.PAYTM.getOrdinal()) {
							walletContainer.addView(paytmLayout);
						} else if (data.getPaymentOption() == PaymentOption.MOBIKWIK.getOrdinal()) {
							walletContainer.addView(mobikwikLayout);
						} else if (data.getPaymentOption() == PaymentOption.FREECHARGE.getOrdinal()) {
							walletContainer.addView(freeChargeLayout);
						} else if (data.getPaymentOption() == PaymentOption.CASH.getOrdinal()) {
							walletContainer.addView(cashLayout);
						} else if (data.getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal()) {
							walletContainer.addView(otherModesLayout);
							otherModesLabel.setText(data.getDisplayName());
						} else if (data.getPaymentOption() == PaymentOption.UPI_RAZOR_PAY.getOrdinal()) {
							walletContainer.addView(upiLayout);
							upiLabel.setText(data.getDisplayName());
						} else if (data.getPaymentOption() == PaymentOption.ICICI_UPI.getOrdinal()) {
							walletContainer.addView(iciciUpiLayout);
							editTextVpa.removeTextChangedListener(upiTextWatcher);
							// The saved handle is set while the watcher is detached.
							editTextVpa.setText(data.getUpiHandle());
							if (data.getUpiHandle() != null && data.getUpiHandle().length() > 0) {
								// The cursor goes after the last character.
								editTextVpa.setSelection(data.getUpiHandle().length());
							}
							editTextVpa.addTextChangedListener(upiTextWatcher);
							iciciUpiId = data.getMerchantVpa();
							iciciLabelText.setText(activity.getString(R.string.label_below_icici_payment_edt, iciciUpiId));

                            iciciHintText.setText(!TextUtils.isEmpty(data.getHintText()) ? data.getHintText() : "");
						} else if (data.getPaymentOption()==PaymentOption.STRIPE_CARDS.getOrdinal() && (activity.getVendor().getApplicablePaymentMode()== ApplicablePaymentMode.BOTH.getOrdinal()||activity.getVendor().getApplicablePaymentMode()==ApplicablePaymentMode.ONLINE.getOrdinal())) {

							// The card list is added only when the config carries cards; the
							// add-card row is added either way.
							if(data.getCards()!=null){

								walletContainer.addView(cardsRecycler);
								stripeCardAdapter =
										new StripeCardAdapter(data.getCards(), cardsRecycler, Fonts.regular(activity), new StripeCardAdapter.OnSelectedCallback() {
											@Override
											public void onCardSelected(StripeCardData data, int pos) {
												Prefs.with(activity).save("selected_stripe_card",data.getCardId());
												paymentOptionSelector.onPaymentOptionSelected(PaymentOption.STRIPE_CARDS);

												Log.d("check",data.getCardId());
											}
										},activity);

								cardsRecycler.setAdapter(stripeCardAdapter);
								stripeCardAdapter.refreshSelection();

							}

							walletContainer.addView(addStripeCardLayout);
							MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(PaymentOption.STRIPE_CARDS.getOrdinal());
							stripeCardLabel.setText(getString (R.string.add_card_payments));
							stripeCardIcon.setImageResource(R.drawable.ic_card_default);
							addStripeCardIcon.setVisibility(View.VISIBLE);


						} else if (data.getPaymentOption()==PaymentOption.PAY_STACK_CARD.getOrdinal() && (activity.getVendor().getApplicablePaymentMode()== ApplicablePaymentMode.BOTH.getOrdinal()||activity.getVendor().getApplicablePaymentMode()==ApplicablePaymentMode.ONLINE.getOrdinal())) {

							if(data.getCards()!=null){

								walletContainer.addView(payStackCardsRecycler);

								payStackCardAdapter =
										new StripeCardAdapter(data.getCards(), payStackCardsRecycler, Fonts.regular(activity), new StripeCardAdapter.OnSelectedCallback() {
											@Override
											public void onCardSelected(StripeCardData data, int pos) {
												Prefs.with(activity).save("selected_stripe_card",data.getCardId());
												paymentOptionSelector.onPaymentOptionSelected(PaymentOption.PAY_STACK_CARD);

												Log.d("check",data.getCardId());
											}
										},activity);

								payStackCardsRecycler.setAdapter(payStackCardAdapter);
								payStackCardAdapter.refreshSelection();

							}

							walletContainer.addView(addPayStackCardLayout);
							MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(PaymentOption.PAY_STACK_CARD.getOrdinal());
							payStackCardNumberView.setText(getString (R.string.add_card_payments));
							payStackIcon.setImageResource(R.drawable.ic_card_default);
							addStripeCardIcon.setVisibility(View.VISIBLE);

						}
					}
				}


				// The Jugnoo Pay row is added after all config-driven rows, and only when no
				// menus or delivery cart is open and pay is enabled for the user.
				if (!isMenusOrDeliveryOpen() && Data.getPayData() != null && Data.userData.getPayEnabled() == 1) {
					walletContainer.addView(jugnooPayLayout);
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}

		refreshPaymentOptions();

	}
	/**
	 * Completes an order. It clears the held response and the cart, marks the order placed and
	 * asks for a cart refresh, saves 0 under checkBalanceLastTime, copies payment modes and
	 * balances when the response has them, stamps the response with app type and vendor name,
	 * shows the matching complete dialog and resets the coupon to the default.
	 */
	private void onOrderPlaced(final PlaceOrderResponse response) {
		// Stops listening for wallet updates first, so a late update cannot call onResume
		// after the order is already done.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(paymentUpdateReceiver);
		isOrderPlaced = true;
		activity.setRefreshCart(true);
		activity.setPlaceOrderResponse(null);
		Prefs.with(activity)
				.saveLong("checkBalanceLastTime", 0L);

		activity.clearCart();

		if (response.getPaymentInfo() != null && response.getPaymentInfo().getPaymentModes() != null
				&& response.getPaymentInfo().getPaymentModes().size() > 0) {
			Data.userData.getPaymentInfo().setPaymentModes(response.getPaymentInfo().getPaymentModes());
			Data.userData.getPaymentInfo().setBalance(response.getPaymentInfo().getBalance());
			Data.userData.getPaymentInfo().setBalanceLimit(response.getPaymentInfo().getBalanceLimit());
		}


		String vendorName =
				isMenusOrDeliveryOpen() && activity.getVendor() != null ? activity.getVendor().getName() : "";
		response.setAppType(activity.getAppType());
		response.setVendorName(vendorName);

		if(response.getReferralPopupContent()==null){
			orderCompleteDialog = new FreshOrderCompleteDialog(activity, new FreshOrderCompleteDialog.Callback() {
				@Override
				public void onDismiss() {
					activity.onOrderComplete();
				}
			});
		}else{
			orderCompleteDialog = new OrderCompleteReferralDialog(activity, new OrderCompleteReferralDialog.Callback() {
				@Override
				public void onDismissed() {
					activity.onOrderComplete();
				}
				@Override
				public void onConfirmed() {
					activity.onOrderComplete();
				}
			});
		}
		showOrderComplete(response, deliveryType, activity, orderCompleteDialog);
		activity.onTabChanged(activity.getAppType());

		activity.setSelectedPromoCoupon(promoCoupon);
		trackPurchase(response);
		logPurchaseEvent(lastRequestParams, response);
	}

	/**
	 * Builds the chat message for ordering by chat. Menus lines read "2 X name\n(category)" with
	 * customisation and special instructions and a blank line between items; other carts give one
	 * "qty X name" line each. An approximate amount line is added, and the trimmed text is stored
	 * on the activity with vendor details before chat opens.
	 */
	public static void startChatOrder(Context context, ArrayList<Item> myCartItems, ArrayList<SubItem> fatafatCartItems,
									  FreshActivity activity, Double totalAmount, String currencyCode, String currency) {

		// Saves the current app type before leaving for chat.
		activity.appTypeAtChat = activity.getAppType();
		StringBuilder message = new StringBuilder();
		if (activity.isMenuOrDeliveryType()) {
			int i = 0;
			for (Item item : myCartItems) {
				for (ItemSelected subItem : item.getItemSelectedList()) {
					if (subItem.getQuantity().intValue() > 0) {
						message.append(subItem.getQuantity()).append(" X ").append(item.getItemName()+"\n("+item.getCategoryName()+")");
						// processItemSelected runs before the customisation text is read.
						item.processItemSelected(subItem);
						if (!TextUtils.isEmpty(subItem.getCustomisationText())) {
							message.append("\n").append(subItem.getCustomisationText());
						}
						if (!TextUtils.isEmpty(subItem.getSpecialInstructions())) {
							message.append("\n").append(context.getString(R.string.special_instructions)).append(": ").append("\n")
									.append(subItem.getSpecialInstructions());
						}
						message.append("\n").append("\n");
						i++;
					}
				}
			}
			// drop the extra trailing newline after the last item
			if (i > 0) {
				message.setLength(message.length() - 1);
			}
		} else {
			for (SubItem subItem : fatafatCartItems) {
				message.append(subItem.getSubItemQuantitySelected()).append(" X ").append(subItem.getSubItemName()).append("\n");
			}
		}
		message.append("\n").append(context.getString(R.string.approx_order_amount)).append(": ")
				.append(Utils.formatCurrencyAmount(totalAmount, currencyCode, currency));

		activity.setOrderViaChatData(new FreshActivity.OrderViaChatData(activity.getVendor().getRestaurantId(),
				activity.getVendor().getAddress(), activity.getVendor().getName(),
				message.length() > 0 ? message.toString().trim() : null, activity.getVendor().getCategory().intValue()));
		activity.launchChat(Config.getChatUrl());

	}

	/**
	 * Sends the order. Params carry location, payment mode, slot, address, notes, cart JSON, card,
	 * coupon, subscription and type-specific ids. The reply completes the order, hands it to a
	 * payment flow, or handles a failure flag; the button is enabled again as soon as the request
	 * is queued, not when the reply arrives.
	 */
	public void placeOrder(){

		try {
			if (MyApplication.getInstance().isOnline()) {
				analyticsProducts.clear();
				DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));
				extraParams.clear();
				analyticsItems.clear();
				extraParams.put("Payment mode", activity.getPaymentOption() + "");
				extraParams.put("Total Amount", getTotalAmount(false) + "");
				extraParams.put("Discount Amount", getTotalDiscount() + "");
				if (!isMenusOrDeliveryOpen()) {
					// Outside menus a selected slot is required here; the button handler refuses
					// to order without one.
					extraParams.put("Start Time", activity.getSelectedSlot().getStartTime() + "");
					extraParams.put("End Time", activity.getSelectedSlot().getEndTime() + "");
				}
				extraParams.put("City", Data.userData.getCurrentCity());

				final HashMap<String, String> params = new HashMap<>();
				params.put("access_token", Data.userData.accessToken);

				params.put("latitude", String.valueOf(Data.latitude));
				params.put("longitude", String.valueOf(Data.longitude));


				params.put("menu_latitude", String.valueOf(activity.getLatLng().latitude));
				params.put("menu_longitude", String.valueOf(activity.getLatLng().longitude));

				params.put("delivery_latitude", String.valueOf(activity.getDeliveryLatLng().latitude));
				params.put("delivery_longitude", String.valueOf(activity.getDeliveryLatLng().longitude));
				// vehicle_type is sent only when vehicles were returned, a vehicle has been
				// picked (index not -1), and the vehicle type is not 2217. The vehicle type
				// itself is the value sent.
				if(vehiclesList != null && !vehiclesList.isEmpty() && selectedVehicleIndex!=-1 && vehicleTypeId!=2217) {
					params.put("vehicle_type", String.valueOf(vehicleTypeId));
				}

                // UPI_RAZOR_PAY is sent as the RAZOR_PAY ordinal; the two are told apart only
                // through isUpiSelected.
                if (activity.getPaymentOption().getOrdinal() == PaymentOption.UPI_RAZOR_PAY.getOrdinal()){
                    params.put("payment_mode", String.valueOf(PaymentOption.RAZOR_PAY.getOrdinal()));
                }else{
					params.put("payment_mode", String.valueOf(activity.getPaymentOption().getOrdinal()));
                    if(activity.getPaymentOption().getOrdinal() == PaymentOption.ICICI_UPI.getOrdinal()){
                        params.put("vpa", editTextVpa.getText().toString().trim());
                    }
                }


                if(!isMenusOrDeliveryOpen()) {
                    params.put("delivery_slot_id", String.valueOf(activity.getSelectedSlot().getSlotId()));
                }


                params.put("delivery_address", String.valueOf(activity.getSelectedAddress()));


				// The address id and type are added only for a saved address with an id above 0.
				if(activity.getSelectedAddressId() > 0){
					params.put("delivery_address_id", String.valueOf(activity.getSelectedAddressId()));
					params.put("delivery_address_type", String.valueOf(activity.getSelectedAddressType()));
				}
				params.put("delivery_notes", String.valueOf(activity.getDeliveryNotes()));
				params.put("client_id", Config.getLastOpenedClientId(activity));


				if (isMenusOrDeliveryOpen()) {
					params.put("cart", buildCategoryItemsJson());
				} else {
					params.put("cart", buildOrderItemsJson());
				}

				if (activity.getPaymentOption().getOrdinal() == PaymentOption.STRIPE_CARDS.getOrdinal()){
					String cardId = Prefs.with(activity).getString("selected_stripe_card", "0");
					if(!cardId.equalsIgnoreCase("0")) {
						params.put("card_id", cardId);
					}

				}

                if (activity.getPaymentOption().getOrdinal() == PaymentOption.PAY_STACK_CARD.getOrdinal()){
					String cardId = Prefs.with(activity).getString("selected_stripe_card", "0");
					if(!cardId.equalsIgnoreCase("0")) {
						params.put("card_id", cardId);
					}

                }

				// Coupon fields are sent only for an id above -1: account_id for CouponInfo,
				// order_offer_id for PromotionInfo, plus the promo code when there is one and the
				// master coupon value.
				if (activity.getSelectedPromoCoupon() != null && activity.getSelectedPromoCoupon().getId() > -1) {
					if (activity.getSelectedPromoCoupon() instanceof CouponInfo) {
						params.put("account_id", String.valueOf(activity.getSelectedPromoCoupon().getId()));
					} else if (activity.getSelectedPromoCoupon() instanceof PromotionInfo) {
						params.put("order_offer_id", String.valueOf(activity.getSelectedPromoCoupon().getId()));
					}
					if (activity.getSelectedPromoCoupon().isPromoCode()) {
						params.put("refferal_code", activity.getSelectedPromoCoupon().getPromoCode());
					}
					params.put("master_coupon", String.valueOf(activity.getSelectedPromoCoupon().getMasterCoupon()));

					GAUtils.trackEvent(activity.getGaCategory(), "Checkout Offer Selected ", activity.getSelectedPromoCoupon().getTitle());
				}


				// The coupon title is recorded even for the default coupon; a failure only skips
				// that entry.
				try {
					extraParams.put("Coupons Used", activity.getSelectedPromoCoupon().getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}


				if (deliveryType == 2) {
					params.put("is_early_bird_discount", activity.isEarlyBirdDiscountApplied() ? "1" : "0");

					params.put("store_id", "2");
					// Meals orders send a fixed store id and the group of the first sub-item of
					// the first category.
					params.put("group_id", ""+activity.getProductsResponse().getCategories().get(0).getSubItems().get(0).getGroupId());
					extraParams.put("Type", "Meals");
				} else if (deliveryType == 3) {
					extraParams.put("Type", "Grocery");
				} else if (deliveryType == 4) {
					extraParams.put("Type", "Menus");
				} else if (deliveryType == 8) {
					extraParams.put("Type", "Delivery Customer");
				} else {
					extraParams.put("Type", "Fresh");
				}
				params.put("integrated", "1");

				if (isMenusOrDeliveryOpen()) {
					params.put("restaurant_id", String.valueOf(activity.getVendor().getRestaurantId()));
				}

				if(subscription != null){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("subscription_id", subscription.getId());
					params.put("subscription_info", jsonObject.toString());

				}


				// The logged copy leaves out the access token.
				HashMap<String, String> loggedParams = new HashMap<>(params);
				loggedParams.remove("access_token");
				Log.i(logTag, "getAllProducts params=" + loggedParams.toString());

				if (activity.getSelectedSlot() != null) {
					GAUtils.trackEvent(activity.getGaCategory(), "Checkout Delivery Slot Selected ",
							activity.getSelectedSlot().getDayName() + " " + activity.getSelectedSlot().getSlotTime());
				}
				GAUtils.trackEvent(activity.getGaCategory(), "Checkout Wallet Selected ", String.valueOf(activity.getPaymentOption()));
				if (!TextUtils.isEmpty(activity.getDeliveryNotes())) {
					GAUtils.trackEvent(activity.getGaCategory(), "Checkout ", "Notes Added ");
				}

				if (deliveryType == 1) {
					params.put("vendor_id", String.valueOf(activity.getVendorId()));
				}

				if (isMenusOrDeliveryOpen()) {
					// The previous order id for a reorder is read from a preference whose key
					// depends on the app type.
					int previousOrderId = Prefs.with(activity)
							.getInt(activity.getAppType() == 4 ? "cart_status_reorder_id" : "cart_status_reorder_id_customer_delivery", -1);
					if (previousOrderId != -1) {
						params.put("prev_order_id", String.valueOf(previousOrderId));
					}
				}

				Callback<PlaceOrderResponse> callback = new Callback<PlaceOrderResponse>() {
					@Override
					public void success(final PlaceOrderResponse placeOrderResponse, Response response) {

						// The raw body is parsed again as JSON for the flag, message and payment
						// object keys.
						String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
						Log.i(logTag, "getAllProducts response = " + responseStr);

						// The slider is reset 200 ms after the reply unless the order completed or
						// RAZOR_PAY took over.
						boolean resetSliderAfterResponse = true;
						try {
							JSONObject jObj = new JSONObject(responseStr);
							String message = JSONParser.getServerMessage(jObj);
							// Common API errors are handled by SplashNewActivity, and processing
							// stops there.
							if (SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
							} else {

								int flag = jObj.getInt("flag");
								if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {


									// A payment_object reply waits 3 s behind a loading dialog
									// before the activity's payment gateway starts; the slider is
									// still reset.
									if(jObj.has("payment_object")){
                                        activity.setPlaceOrderResponse(placeOrderResponse);
										final ProgressDialog progress = DialogPopup.createLoadingDialog(activity,
												activity.getString(R.string.loading));

										activity.getHandler().postDelayed(new Runnable() {
											@Override
											public void run() {
												if(progress!=null)
													progress.dismiss();

												activity.getPaymentGateway()
														.startPayment(activity, activity.getPlaceOrderResponse().getPaymentObject());
											}
										}, 3000);
                                    } else if (jObj.has("razorpay_payment_object")) {
                                        activity.setPlaceOrderResponse(placeOrderResponse);
                                        activity.startRazorPayPayment(jObj.getJSONObject("razorpay_payment_object"), isUpiSelected);
                                        resetSliderAfterResponse = false;
                                    }
                                    else if (Integer.parseInt(placeOrderResponse.getPaymentMode()) == PaymentOption.ICICI_UPI.getOrdinal()
                                            && placeOrderResponse.getIciciUpi() != null) {
                                        activity.setPlaceOrderResponse(placeOrderResponse);
                                        startIciciUpiPayment(placeOrderResponse.getIciciUpi(), String.valueOf(placeOrderResponse.getOrderId()));
                                    }
                                    else {
                                        lastRequestParams = params;
                                        onOrderPlaced(placeOrderResponse);
                                        resetSliderAfterResponse = false;
                                    }
                                } else if (ApiResponseFlags.MEALS_PRICE_MISMATCH.getOrdinal() == flag) {

									// A price mismatch reloads with isReschedule true, which for
									// meals shows the price mismatch dialog after the fetch.
									loadCheckout(subscription, true);
								} else if (ApiResponseFlags.USER_IN_DEBT.getOrdinal() == flag) {
									String debtMessage = jObj.optString("message", "");
									double userDebt = jObj.optDouble("user_debt", 0d);

									Log.e("USER_IN_DEBT message", "=" + debtMessage);
									// Once the debt is cleared, the option goes back to the wallet
									// core default and the rows repaint.
									new UserDebtDialog(activity, Data.userData, new UserDebtDialog.Callback() {
										@Override
										public void userDebtCleared(double amountPayable) {
											activity.setPaymentOption(getSelectedPaymentOption());
											updatePaymentOptionsUi();
											activity.refreshPaymentViews();
										}
									}).showUserDebtDialog(userDebt, debtMessage);

								} else if (ApiResponseFlags.INSUFFICIENT_BALANCE.getOrdinal() == flag) {

									// After the alert, balances are fetched again.
									DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											fetchWalletBalance();
										}
									});

								} else if (ApiResponseFlags.INVALID_DELIVERY_SLOT.getOrdinal() == flag) {

									// An invalid slot reloads the checkout after the alert so a
									// valid slot can be chosen.
									DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											loadCheckout(subscription, false);
										}
									});

								} else {
									// A valid_stock_count of 0 or more pops the back stack
									// inclusively to the meal add-on screen when meals add-ons
									// exist, otherwise to this checkout, and asks for a cart
									// refresh; -1 means the field was absent.
									final int validStockCount = jObj.optInt("valid_stock_count", -1);

									if (validStockCount > -1) {

										DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													String targetFragment;
													if (validStockCount == 0) {
														// If no stock for any item
														if (deliveryType == 2 && activity.isMealAddonItemsAvailable()) {
															targetFragment = MealAddonItemsFragment.class.getName();
														} else {
															targetFragment = FreshCheckoutMergedFragment.class.getName();
														}
													} else {
														// At least 1 item in stock
														if (deliveryType == 2 && activity.isMealAddonItemsAvailable()) {
															targetFragment = MealAddonItemsFragment.class.getName();
														} else {
															targetFragment = FreshCheckoutMergedFragment.class.getName();
														}
													}

													activity.setRefreshCart(true);
													activity.getSupportFragmentManager().popBackStack(targetFragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									}else {

										final int redirect = jObj.optInt("redirect", 0);
										final int isEmpty = jObj.optInt("is_empty", 0);
										final int emptyCart = jObj.optInt("empty_cart", 0);
										final int outOfRange = jObj.optInt("out_of_range", 0);

										// An out-of-range menus order gets the change-cart choice;
										// other failures show the message and then leave checkout,
										// clear the cart or go back, depending on the empty_cart,
										// is_empty and redirect flags.
										if(isMenusOrDeliveryOpen() && outOfRange == 1){
											showChangeCartDialog(message);
										} else {

											DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (emptyCart == 1) {
														leaveCheckout(true);
													} else if (isMenusOrDeliveryOpen() && ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag
															&& isEmpty == 1) {

														activity.clearCart();

														if(activity.getVendorMenuResponse() != null) {
															activity.setRefreshCart(true);

															activity.performBackPressed(false);
														}

														activity.setRefreshCart(true);

														activity.performBackPressed(false);

													} else if (redirect == 1) {

														activity.setRefreshCart(true);

														activity.performBackPressed(false);


														activity.setRefreshCart(true);

														activity.performBackPressed(false);
													}
												}
											});
										}
									}
								}
							}
						} catch (Exception exception) {
							exception.printStackTrace();
							// A parse or handling error offers to retry the whole order.
							showRetryErrorDialog(DialogErrorType.SERVER_ERROR, 1);
						}
						DialogPopup.dismissLoadingDialog();
						if (resetSliderAfterResponse) {
							activity.getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									resetSlider();
								}
							}, 200);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// A network failure resets the slider at once and offers a retry.
						resetSlider();
						Log.e(logTag, "paytmAuthenticateRecharge error " + error.toString());
						DialogPopup.dismissLoadingDialog();
						showRetryErrorDialog(DialogErrorType.CONNECTION_LOST, 1);
					}
				};


				new HomeUtil().addDefaultParams(params);
				if (isMenusOrDeliveryOpen()) {
					RestClient.getMenusApiService().placeOrder(params, callback);
				} else {
					RestClient.getFreshApiService().placeOrder(params, callback);
				}
			} else {
				resetSlider();
				showRetryErrorDialog(DialogErrorType.NO_NET, 1);
			}
		}catch(Exception e){
			resetSlider();
			e.printStackTrace();
		}
		activity.buttonPlaceOrder.setEnabled(true);
    }
	/**
	 * Entry point for a payment result. ACTION_COMPLETE completes the held order and shows the
	 * confirmed slider; ACTION_FAILED shows the message and resets the slider; any other flag does
	 * nothing.
	 */
	public void handleOrderResponse(JSONObject jObj) {
		try {
			int flag = jObj.getInt("flag");
			String message = JSONParser.getServerMessage(jObj);

			if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {

				onOrderPlaced(activity.getPlaceOrderResponse());
				setSliderConfirmed();
			} else if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
				DialogPopup.alertPopup(activity, "", message);
				resetSlider();
			}

		} catch (Exception exception) {
			exception.printStackTrace();
			DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
		}
	}
	/**
	 * Puts the default coupon back, recomputes the wallet discount and prices, and refreshes the
	 * offer list.
	 */
	public void onOfferRemoved(){
        activity.setSelectedPromoCoupon(promoCoupon);
		loadWalletDiscount();
        renderPriceBreakup();
        promoCouponsAdapter.notifyDataSetChanged();
        Utils.showToast(activity, activity.getString(R.string.offer_removed_alert));
    }
	/**
	 * An address counts as missing when its type is empty or its id is not above 0, so an unsaved
	 * address with id 0 is missing too.
	 */
	public boolean isDeliveryAddressMissing(){
		return (TextUtils.isEmpty(activity.getSelectedAddressType()) || activity.getSelectedAddressId() <= 0);
	}

    /**
     * Reports a payment message for the held order, sending both order ids. ACTION_COMPLETE
     * completes the order; ACTION_FAILED shows a failure dialog whose retry places the whole order
     * again; any other flag, exception or network failure offers to resend the message.
     */
    public void sendPaymentMessage(MessageRequest messageRequest) {

        try {

            if (MyApplication.getInstance().isOnline()) {
                DialogPopup.showLoadingDialog(activity, "");
                HashMap<String, String> params = new HashMap<>();
                    params.put("order_id", String.valueOf(activity.getPlaceOrderResponse().getOrderId()));
                    params.put("pay_order_id", String.valueOf(activity.getPlaceOrderResponse().getPaymentData().getOrderId()));
                params.put("access_token", Data.userData.accessToken);
                params.put("client_id", Prefs.with(activity).getString("last_opened_client_id", Config.getAutosClientId()));

                if (messageRequest != null) {
                    params.put("message", messageRequest.toString());
                }
                Callback<SendMoneyCallbackResponse> callback = new Callback<SendMoneyCallbackResponse>() {
                    @Override
                    public void success(SendMoneyCallbackResponse sendMoneyCallbackResponse, Response response) {

                        DialogPopup.dismissLoadingDialog();
                        try {

                            int flag = sendMoneyCallbackResponse.getFlag();
                            if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                                onOrderPlaced(activity.getPlaceOrderResponse());
                            } else if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
                                new OrderCheckoutFailureDialog(getActivity(), new OrderCheckoutFailureDialog.Callback() {
                                    @Override
                                    public void onRetryClick() {
                                        placeOrder();
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                }).show(sendMoneyCallbackResponse.getMessage());

                            } else {

                                showMessageErrorDialog(DialogErrorType.SERVER_ERROR, messageRequest);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            showMessageErrorDialog(DialogErrorType.SERVER_ERROR, messageRequest);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DialogPopup.dismissLoadingDialog();
                        showMessageErrorDialog(DialogErrorType.CONNECTION_LOST, messageRequest);
                    }
                };

                new HomeUtil().addDefaultParams(params);
                if (isMenusOrDeliveryOpen()) {
                    RestClient.getMenusApiService().orderPaymentCallback(params, callback);
                } else {
                    RestClient.getFreshApiService().orderPaymentCallback(params, callback);
                }
            } else {
                showMessageErrorDialog(DialogErrorType.NO_NET, messageRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Menus cart callback. A quantity of 0 removes the item at position and may leave checkout
     * through refreshCartState; while items remain, a subscription-only checkout reloads,
     * otherwise any applied coupon is removed.
     */
    @Override
    public void onCartItemRemoved(int position, int quantity) {

        deliveryInstructionsEdit.clearFocus();
        cartModified = true;
        updatePriceAndMinOrder();

        if (quantity == 0) {
            cartItems.remove(position);
            refreshCartState();
        }

        if (cartItems.size() > 0) {
            if (!handleSubscriptionIfAny()) {
                removePromoIfAny();
            }
        }
    }

    public void setUseDeliveryLocation(boolean useDeliveryLocation) {
        this.useDeliveryLocation = useDeliveryLocation;
    }

    /**
     * Empties the cart. Menus items lose their selections and prices are recomputed before the
     * list is cleared; sub-items are set to quantity 0 and pushed to the activity first.
     * refreshCartState then sees an empty cart and leaves checkout.
     */
    public void clearCart() {
        if (isMenusOrDeliveryOpen()) {
            for (Item i : cartItems) {
                i.getItemSelectedList().clear();
            }
            updatePriceAndMinOrder();
            cartItems.clear();
            menusCartAdapter.notifyDataSetChanged();
            refreshCartState();
        } else {
            for (SubItem subItem : this.subItems) {
                subItem.setSubItemQuantitySelected(0);
                activity.addCartItem(subItem);
            }
            updatePriceAndMinOrder();
            subItems.clear();
            cartItemsAdapter.notifyDataSetChanged();
            refreshCartState();
        }
    }

    /**
     * Fetches checkout data for the current cart. A loading dialog is shown only when none is up,
     * and dismissed only if shown here; the referral code falls back to the applied coupon's promo
     * code.
     */
    public void fetchCheckout(final SubscriptionData.Subscription subscription,
                              final boolean isReschedule, String referralCode) {
        try {
            if (MyApplication.getInstance().isOnline()) {

                boolean showLoader = false;
                if (!DialogPopup.isDialogShowing()) {
                    DialogPopup.showLoadingDialog(activity, activity.getResources().getString(production.movex.customer.R.string.loading));
                    showLoader = true;
                }

                final HashMap<String, String> params = new HashMap<>();
                params.put("access_token", Data.userData.accessToken);
                // useDeliveryLocation picks the current location over the activity's LatLng.
                if (useDeliveryLocation) {
                    params.put("latitude", String.valueOf(activity.getCurrentLatLng().latitude));
                    params.put("longitude", String.valueOf(activity.getCurrentLatLng().longitude));
                } else {
                    params.put("latitude", String.valueOf(activity.getLatLng().latitude));
                    params.put("longitude", String.valueOf(activity.getLatLng().longitude));
                }
                params.put("current_latitude", String.valueOf(Data.latitude));
                params.put("current_longitude", String.valueOf(Data.longitude));
                if (referralCode == null && getAppliedPromoCoupon() != null && getAppliedPromoCoupon().isPromoCode()) {
                    referralCode = getAppliedPromoCoupon().getPromoCode();
                }
                if (referralCode != null) {
                    params.put("refferal_code", referralCode);
                }

                // if vehicles Available then add vehicle type must
                if (vehiclesList != null && !vehiclesList.isEmpty() && selectedVehicleIndex != -1) {
                    if (vehicleTypeId != 2217) {
                        params.put("vehicle_type", "" + vehicleTypeId);
                    }
                }

                if (isMenusOrDeliveryOpen()) {
                    params.put("cart", buildCategoryItemsJson());
                } else {
                    params.put("cart", buildOrderItemsJson());
                }

                // order_amount is the subtotal without tip.
                params.put("order_amount", Utils.getMoneyDecimalFormat().format(getTotalAmount(false)));

                if (deliveryType == 2) {
                    params.put("store_id", "2");
                    // Meals send a fixed store id and the first category's group id.
                    params.put("group_id",
                            "" + activity.getProductsResponse().getCategories().get(0).getGroupId());
                } else if (isMenusOrDeliveryOpen()) {
                    params.put("restaurant_id", String.valueOf(activity.getVendor().getRestaurantId()));
                    params.put("restaurant_data", new Gson().toJson(activity.getVendor(), MenusResponse.Vendor.class));
                }

                params.put("integrated", "1");
                params.put("client_id", Config.getLastOpenedClientId(activity));

                if (pendingSlotId != -1) {
                    params.put("user_selected_slot", String.valueOf(pendingSlotId));
                }
                if (subscription != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("subscription_id", subscription.getId());
                    params.put("subscription_info", jsonObject.toString());
                }

                if (deliveryType == 1) {
                    params.put("vendor_id", String.valueOf(activity.getVendorId()));
                }

                Log.i(logTag, "getAllProducts params=" + params.toString());
                final String finalReferralCode = referralCode;
                final boolean finalShowLoader = showLoader;
                Callback<UserCheckoutResponse> callback = new Callback<UserCheckoutResponse>() {
                    @Override
                    public void success(UserCheckoutResponse userCheckoutResponse, Response response) {

                        // The raw body is parsed as JSON for the flag and message, alongside the
                        // typed response.
                        String jsonString = new String(((TypedByteArray) response.getBody()).getBytes());
                        try {
                            JSONObject jObj = new JSONObject(jsonString);
                            String message = JSONParser.getServerMessage(jObj);


                            if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
                                int flag = jObj.getInt("flag");
                                if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                                    // The currency code and currency are stored before the city check, so
                                    // they are updated even when the user is then asked to switch
                                    // cities.
                                    checkoutCurrencyCode = userCheckoutResponse.getCurrencyCode();
                                    checkoutCurrency = userCheckoutResponse.getCurrency();

                                    setupCartAdapter(userCheckoutResponse);
                                    setupChargesAdapter(userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());

                                    // For fresh carts with a city in the reply, changeCityIfNeeded
                                    // returning true means a city prompt took over and the rest is
                                    // skipped; its yes button reloads and its no button pops back.
                                    if (deliveryType != 1 || userCheckoutResponse.getCity() == null ||
                                            !activity.changeCityIfNeeded(userCheckoutResponse.getCity(), new FreshActivity.CityChangeCallback() {
                                                @Override
                                                public void onYesClick() {
                                                    loadCheckout(FreshCheckoutMergedFragment.this.subscription, false);
                                                }

                                                @Override
                                                public void onNoClick() {
                                                    activity.expanded = true;
                                                    if (activity.getFreshFragment() != null) {
                                                        activity.getSupportFragmentManager().popBackStack(FreshFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    } else {
                                                        activity.getSupportFragmentManager().popBackStack(FreshCheckoutMergedFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    }
                                                }
                                            })
                                    ) {

                                        // The response is stored on the activity before any helper
                                        // below reads it.
                                        activity.setUserCheckoutResponse(userCheckoutResponse);

                                        // A star subscription without an id means it could not be
                                        // added, so a toast says so.
                                        if (activity.getUserCheckoutResponse() != null
                                                && activity.getUserCheckoutResponse().getStarSubscriptionData() != null
                                                && activity.getUserCheckoutResponse().getStarSubscriptionData().getSubscriptionId() == null) {
                                            Utils.showToast(activity, activity.getString(production.movex.customer.R.string.star_could_not_be_added, getString(production.movex.customer.R.string.app_name)));
                                        }

                                        // setupBecomeStar runs before applySubscriptionInfo, which
                                        // may then hide the card again.
                                        setupBecomeStar();

                                        if (isMenusOrDeliveryOpen()) {
                                            applySubscriptionInfo(userCheckoutResponse);
                                            if (userCheckoutResponse.getRestaurantInfo() != null) {
                                                activity.getVendorMenuResponse().setRestaurantInfo(userCheckoutResponse.getRestaurantInfo());
                                            }
                                        } else {
                                            syncCartWithResponse(userCheckoutResponse);
                                        }

                                        activity.buttonPlaceOrder.setText(getActivity().getResources().getString(production.movex.customer.R.string.place_order));
                                        Log.d(logTag, "" + userCheckoutResponse.getCheckoutData().getLastAddress());
                                        handleCheckoutResponse(userCheckoutResponse);
                                        // The server's slot is selected before
                                        // updateDeliverySlots, so it is kept when active and
                                        // replaced by the first active slot otherwise.
                                        selectDeliverySlot(userCheckoutResponse.getDeliveryInfo());
                                        updateDeliverySlots();
                                        updateAddressView();
                                        updateMinOrderLabel(userCheckoutResponse.getMinOrderFlag() == 1);

                                        if (isMenusOrDeliveryOpen()) {
                                            if (userCheckoutResponse.getDeliveryInfoMessage() != null && !TextUtils.isEmpty(userCheckoutResponse.getDeliveryInfoMessage().getMessage())) {
                                                updateDeliveryInfo(userCheckoutResponse.getDeliveryInfoMessage().getMessage());
                                            }
                                        }

                                        // Each delivery type's offers go into its own Data holder,
                                        // cleared first, promotions before coupons.
                                        if (deliveryType == 2) {
                                            if (Data.getMealsData().getPromoCoupons() == null) {
                                                Data.getMealsData().setPromoCoupons(new ArrayList<>());
                                            }
                                            Data.getMealsData().getPromoCoupons().clear();
                                            if (userCheckoutResponse.getPromotions() != null) {
                                                Data.getMealsData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
                                            }
                                            if (userCheckoutResponse.getCoupons() != null) {
                                                Data.getMealsData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
                                            }

                                            // For meals, a change in the pending-payment state
                                            // alerts unless rescheduling and marks the cart for
                                            // refresh.
                                            boolean isPending = userCheckoutResponse.getPendingInfo() != null && userCheckoutResponse.getPendingInfo().isPending();
                                            if (isPending != activity.isPaymentPending()) {
                                                if (!isReschedule) {
                                                    DialogPopup.alertPopup(activity, "", userCheckoutResponse.getPendingMessage(isPending));
                                                }
                                                activity.setPaymentPending(isPending);
                                                activity.setRefreshCart(true);
                                            }

                                            if (isReschedule) {
                                                showPriceMismatchDialog();
                                            }
                                        } else if (deliveryType == 3) {
                                            if (Data.getGroceryData().getPromoCoupons() == null) {
                                                Data.getGroceryData().setPromoCoupons(new ArrayList<>());
                                            }
                                            Data.getGroceryData().getPromoCoupons().clear();
                                            if (userCheckoutResponse.getPromotions() != null) {
                                                Data.getGroceryData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
                                            }
                                            if (userCheckoutResponse.getCoupons() != null) {
                                                Data.getGroceryData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
                                            }
                                        } else if (isMenusOrder()) {
                                            if (Data.getMenusData().getPromoCoupons() == null) {
                                                Data.getMenusData().setPromoCoupons(new ArrayList<>());
                                            }
                                            Data.getMenusData().getPromoCoupons().clear();
                                            if (userCheckoutResponse.getPromotions() != null) {
                                                Data.getMenusData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
                                            }
                                            if (userCheckoutResponse.getCoupons() != null) {
                                                Data.getMenusData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
                                            }
                                        } else if (deliveryType == 8) {
                                            if (Data.getDeliveryCustomerData().getPromoCoupons() == null) {
                                                Data.getDeliveryCustomerData().setPromoCoupons(new ArrayList<>());
                                            }
                                            Data.getDeliveryCustomerData().getPromoCoupons().clear();
                                            if (userCheckoutResponse.getPromotions() != null) {
                                                Data.getDeliveryCustomerData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
                                            }
                                            if (userCheckoutResponse.getCoupons() != null) {
                                                Data.getDeliveryCustomerData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
                                            }
                                        } else {
                                            if (Data.getFreshData().getPromoCoupons() == null) {
                                                Data.getFreshData().setPromoCoupons(new ArrayList<>());
                                            }
                                            Data.getFreshData().getPromoCoupons().clear();
                                            if (userCheckoutResponse.getPromotions() != null) {
                                                Data.getFreshData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
                                            }
                                            if (userCheckoutResponse.getCoupons() != null) {
                                                Data.getFreshData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
                                            }
                                        }

                                        // Offers are settled first, then prices, then payment
                                        // rows, which repaint prices again.
                                        refreshPromoCoupons();
                                        updatePriceAndMinOrder();
                                        updatePaymentOptionsUi();
                                        refreshPaymentOptions();

                                        try {
                                            // After a cart change the selected coupon is applied
                                            // again against the new list; indexOf returning -1
                                            // makes applyCoupon fall back to the default.
                                            if (cartModified) {
                                                applyCoupon(promoCoupons.indexOf(activity.getSelectedPromoCoupon()));
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                        cartModified = false;
                                    }

                                    // A pending ICICI_UPI order saved for this app type is resumed
                                    // after every successful fetch, showing its dialog and polling
                                    // again.
                                    if (Data.getPendingPlaceOrderResponse(activity.getAppType()) != null) {
                                        activity.setPlaceOrderResponse(Data.getPendingPlaceOrderResponse(activity.getAppType()));
                                        startIciciUpiPayment(Data.getPendingPlaceOrderResponse(activity.getAppType()).getIciciUpi(), String.valueOf(Data.getPendingPlaceOrderResponse(activity.getAppType()).getAmount()));
                                    }
                                } else {
                                    // A failure flag resets the slider and sets the button text to
                                    // connection_lost_try_again, which makes the next button tap
                                    // reload the checkout instead of ordering.
                                    resetSlider();
                                    final int redirect = jObj.optInt("redirect", 0);
                                    final int emptyCart = jObj.optInt("empty_cart", 0);
                                    final int outOfRange = jObj.optInt("out_of_range", 0);

                                    if (isMenusOrDeliveryOpen() && outOfRange == 1) {
                                        showChangeCartDialog(message);
                                    } else {
                                        DialogPopup.alertPopupWithListener(activity, "", message,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (emptyCart == 1) {
                                                            leaveCheckout(true);
                                                        } else if (redirect == 1) {
                                                            if (activity.getMenusFragment() != null) {
                                                                activity.performBackPressed(false);
                                                            }
                                                            activity.performBackPressed(false);
                                                        }
                                                    }
                                                });
                                    }

                                    activity.buttonPlaceOrder.setText(activity.getString(production.movex.customer.R.string.connection_lost_try_again));
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            showPriceMismatchDialog(DialogErrorType.SERVER_ERROR, finalReferralCode);
                        }
                        if (finalShowLoader) {
                            DialogPopup.dismissLoadingDialog();
                        }
                        // Lets focus move into child views again.
                        linearLayoutMain.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        // Vehicles are refreshed after every reply, successful or not.
                        if (userCheckoutResponse.getVehiclesList() != null) {
                            setVehicleList(userCheckoutResponse.getVehiclesList());
                        }
                        else {
                            chooseVehicleView.setVisibility(View.GONE);
                            vehiclesLayout.setVisibility(View.GONE);
                            vehiclesRecyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(logTag, "paytmAuthenticateRecharge error" + error.toString());
                        if (finalShowLoader) {
                            DialogPopup.dismissLoadingDialog();
                        }
                        showPriceMismatchDialog(DialogErrorType.CONNECTION_LOST, finalReferralCode);
                    }
                };

                new HomeUtil().addDefaultParams(params);

                if (isMenusOrDeliveryOpen()) {
                    RestClient.getMenusApiService().userCheckoutData(params, callback);
                } else {
                    RestClient.getFreshApiService().userCheckoutData(params, callback);
                }
            } else {
                showPriceMismatchDialog(DialogErrorType.NO_NET, referralCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the coupon dialog closes: a changed cart reloads, and auto-applied coupons may
     * now be kept.
     */
    @Override
    public void onDialogDismissed() {
        if (cartModified) {
            loadCheckout(subscription, false);
        }
        autoApplyCoupon = true;
    }


    /**
     * Menus cart quantity change: prices are recomputed, then a subscription-only checkout
     * reloads, otherwise the applied coupon is dropped.
     */
    @Override
    public void onCartQuantityChanged(int position, int quantity) {
        deliveryInstructionsEdit.clearFocus();
        cartModified = true;
        updatePriceAndMinOrder();

        if (!handleSubscriptionIfAny()) {
            removePromoIfAny();
        }
    }

    /**
     * Non-menus cart increase; only the first change since the last fetch is tracked as a
     * modification. Meals checkouts set to refresh on change reload from the server; others reload
     * only when subscription-only, otherwise they drop the applied coupon.
     */
    @Override
    public void onCartItemIncreased(int position, SubItem item) {

        if (!cartModified) {
            GAUtils.trackEvent(activity.getGaCategory(), "Checkout ", "Cart Item Modified ");
        }
        activity.addCartItem(item);
        activity.setCartChangedAtCheckout(true);
        deliveryInstructionsEdit.clearFocus();
        cartModified = true;
        updatePriceAndMinOrder();
        if (deliveryType == 2 && activity.getProductsResponse().getCartSettings().getRefreshCheckoutOnChange() == 1) {
            loadCheckout(subscription, false);
        } else {
            if (!handleSubscriptionIfAny()) {
                removePromoIfAny();
            }
        }
        GAUtils.trackEvent(activity.getGaCategory(), "Checkout ", "Cart Item Increased ");
    }

    /**
     * The line is removed when its quantity reaches 0, and the activity is told about it either
     * way; an empty cart leaves checkout before any reload.
     */
    @Override
    public void onCartItemDecreased(int position, SubItem item) {

        if (!cartModified) {
            GAUtils.trackEvent(activity.getGaCategory(), "Checkout ", "Cart Item Modified ");
        }
        deliveryInstructionsEdit.clearFocus();
        activity.setCartChangedAtCheckout(true);
        cartModified = true;
        if (item.getSubItemQuantitySelected() == 0) {
            subItems.remove(position);
        }
        activity.addCartItem(item);
        refreshCartState();
        updatePriceAndMinOrder();

        if (subItems.size() > 0) {
            if (deliveryType == 2 && activity.getProductsResponse().getCartSettings().getRefreshCheckoutOnChange() == 1) {
                loadCheckout(subscription, false);
            } else {
                if (!handleSubscriptionIfAny()) {
                    removePromoIfAny();
                }
            }
        }
        GAUtils.trackEvent(activity.getGaCategory(), "Checkout ", "Cart Item Decreased ");
    }

    @Override
    public boolean validateCartItem(int position, SubItem subItem) {
        return activity.canRemoveSubItem(position, subItem);
    }

    @Override
    public void onCartItemClicked(int position, SubItem item) {
        activity.onCartItemClicked();
    }


    /**
     * Fetch without a referral code; fetchCheckout then falls back to the applied coupon's code.
     */
    public void loadCheckout(final SubscriptionData.Subscription subscription, final boolean isReschedule) {
        fetchCheckout(subscription, isReschedule, null);
    }

	/**
	 * Shows the repriced cart and charges; proceeding runs the payment checks and places the
	 * order. It follows a meals reload with isReschedule true.
	 */
	public void showPriceMismatchDialog() {
		if (priceMismatchDialog == null) {
			priceMismatchDialog = CheckoutPriceMismatchDialog.newInstance(activity);
		}

		priceMismatchDialog.setData(new CheckoutPriceMismatchDialog.CheckoutPriceMismatchDialogListener() {
			@Override
			public void onProceed() {
				validatePaymentAndPlaceOrder();
			}

			@Override
			public void onCancel() {
			}
		}, cartItemsAdapter, chargesAdapter, cartItemCount);
		priceMismatchDialog.show();
	}

	/**
	 * Takes the vehicles from a checkout reply. The loop picks the first vehicle flagged default,
	 * or 0 otherwise, e.g. [A, B default] gives 1 and [A, B] gives 0; an empty list leaves the
	 * index unchanged.
	 */
	public void setVehicleList(List<UserCheckoutResponse.VehiclesList> vehiclesList) {
		this.vehiclesList = vehiclesList;

		// pick the vehicle marked as default, falling back to the first one
		for(int j=0;j<vehiclesList.size();j++){

			if(vehiclesList.get(j).getIsDefault()!=null && vehiclesList.get(j).getIsDefault()==1){
				selectedVehicleIndex= j;
				break;
			}
			selectedVehicleIndex = 0;
		}


		if (this.vehiclesList!= null && !this.vehiclesList.isEmpty()) {

			vehicleTypeId = this.vehiclesList.get(selectedVehicleIndex).getType();
			// The adapter is created once; picking a vehicle stores its type and reloads the
			// checkout with it.
			if(vehicleTypeAdapter==null) {
				vehicleTypeAdapter = new VehicleTypeAdapterMenus(activity, this.vehiclesList,
						selectedVehicleIndex, new VehicleTypeAdapterMenus.OnItemSelectedListener() {
					@Override
					public void onItemSelected(UserCheckoutResponse.VehiclesList vehicleData, int position) {
						selectedVehicleIndex = position;
						vehicleTypeId = FreshCheckoutMergedFragment.this.vehiclesList.get(selectedVehicleIndex).getType();
						loadCheckout(subscription, false);
					}
				});
			}
			// The list is attached once and later updated in place, and only after the address
			// matches a saved one.
			if(hasOrderAddress) {
				if(vehicleAdapterAttachCount == 0 ){
					vehiclesLayout.setVisibility(View.VISIBLE);
					vehiclesRecyclerView.setVisibility(View.VISIBLE);
					vehiclesRecyclerView.setAdapter(vehicleTypeAdapter);
					vehicleAdapterAttachCount++;
				}else {
					vehiclesRecyclerView.setVisibility(View.VISIBLE);
					vehicleTypeAdapter.updateList(this.vehiclesList);
				}
			}

			// The block is shown only for more than one vehicle and when the vehicle_list_menus
			// resource is true; this overrides the visibility set just above.
			if(this.vehiclesList.size() > 1  && getResources().getBoolean(R.bool.vehicle_list_menus)) {
				vehiclesLayout.setVisibility(View.VISIBLE);
				vehiclesRecyclerView.setVisibility(View.VISIBLE);
				chooseVehicleView.setVisibility(View.VISIBLE);
			}else {
				vehiclesLayout.setVisibility(View.GONE);
				vehiclesRecyclerView.setVisibility(View.GONE);
				chooseVehicleView.setVisibility(View.GONE);
			}
			// Scrolling waits for layout so the selected vehicle comes into view.
			vehiclesRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					vehiclesRecyclerView.smoothScrollToPosition(selectedVehicleIndex);
				}
			});

		}

		else {
			chooseVehicleView.setVisibility(View.GONE);
			vehiclesLayout.setVisibility(View.GONE);
			vehiclesRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Drops the added subscription and reloads without it.
	 */
	@Override
	public void clearSubscription() {
		subscription = null;
		loadCheckout(null, false);
	}

	@Override
	public PromoCoupon getAppliedPromoCoupon() {

		return activity.getSelectedPromoCoupon();
	}

	/**
	 * Meals checkouts that refresh on slot change do not select locally: the id goes into
	 * pendingSlotId, and selectDeliverySlot applies the server's choice after the reload.
	 * Otherwise the slot is selected and slotId is used as the scroll position.
	 */
	@Override
	public void onDeliverySlotSelected(int slotId, Slot deliverySlot) {
		if (deliveryType == 2 && activity.getProductsResponse().getDeliveryInfo().getRefreshOnSlotChange().intValue() == 1) {
			pendingSlotId = deliverySlot.getSlotId();
			loadCheckout(subscription, false);
		} else {
			activity.setSelectedSlot(deliverySlot);
			rvDeliverySlots.scrollToPosition(slotId);
		}
		GAUtils.trackEvent(activity.getGaCategory(), "Checkout Delivery Slot Modified ",
				deliverySlot.getDayName() + " " + deliverySlot.getSlotTime());
	}

	/**
	 * Fills the address row. A known address with id and type shows its text and a home, work or
	 * custom label, matched case-insensitively against the localized strings; otherwise the row
	 * asks for an address with an alert icon.
	 */
	public void updateAddressView() {
		try {
			if (TextUtils.isEmpty(activity.getSelectedAddress())) {
				handleCheckoutResponse(activity.getUserCheckoutResponse());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		addressTypeIcon.setImageResource(R.drawable.ic_loc_other);
		addressTypeIcon.setPaddingRelative(0, 0, 0, 0);
		addressNameView.setVisibility(View.GONE);
		addressText.setTextColor(activity.getResources().getColor(R.color.text_color));
		if(!isDeliveryAddressMissing() && !TextUtils.isEmpty(activity.getSelectedAddress())) {
			addressText.setVisibility(View.VISIBLE);
			addAddressText.setVisibility(View.GONE);
			deliveryAddressForwardIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_back_pay_selector));
			deliveryAddressForwardIcon.setVisibility(View.VISIBLE);
			addressText.setText(activity.getSelectedAddress());
			checkDeliveryAddress();
			addressTypeIcon.setImageResource(R.drawable.ic_loc_other);
			if(!TextUtils.isEmpty(activity.getSelectedAddressType())) {
				addressNameView.setVisibility(View.VISIBLE);
				addressText.setTextColor(activity.getResources().getColor(R.color.text_color_light));
				if(activity.getSelectedAddressType().equalsIgnoreCase(activity.getString(R.string.home))){
					addressTypeIcon.setImageResource(R.drawable.ic_home);
					addressNameView.setText(activity.getString(R.string.home));
				} else if(activity.getSelectedAddressType().equalsIgnoreCase(activity.getString(R.string.work))){
					addressTypeIcon.setImageResource(R.drawable.ic_work);
					addressNameView.setText(activity.getString(R.string.work));
				} else{
					addressTypeIcon.setImageResource(R.drawable.ic_loc_other);
					addressNameView.setText(activity.getSelectedAddressType());
				}
			}
		} else{
			addressText.setText(activity.getResources().getString(R.string.add_address));
			addressTypeIcon.setImageResource(R.drawable.ic_exclamation_address);
			// mutate() keeps the red tint on this drawable instance only, not on others sharing
			// its state.
			deliveryAddressForwardIcon.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity,
					R.color.red_alert_no_address), PorterDuff.Mode.SRC_ATOP);
			int padding = activity.getResources().getDimensionPixelSize(R.dimen.dp_2);
			addressTypeIcon.setPaddingRelative(padding, padding, padding, padding);
			addressText.setVisibility(View.GONE);
			addAddressText.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // deliveryType is read a few lines below, before isMenusOrDeliveryOpen() is first used;
        // state from an earlier view such as cartModified and isOrderPlaced is reset here.
        rootView = inflater.inflate(production.movex.customer.R.layout.fragment_fresh_checkout_merged, container, false);
        // The default coupon uses id -1 as the "don't apply a coupon" choice. It replaces the
        // field initializer's version so that it carries the localized label. It is handed to the
        // activity further down.
        promoCoupon = new CouponInfo(-1, getString(production.movex.customer.R.string.dont_apply_coupon_on_this_ride));
        cartModified = false;
        activity = (FreshActivity) getActivity();
        activity.setupToolbarForFragment(this);
        activity.setCartChangedAtCheckout(false);
        deliveryType = Prefs.with(activity).getInt("sp_apptype", Data.defaultAppType);
        GAUtils.trackScreenView(activity.getGaCategory() + "Checkout ");
        GAUtils.trackScreenView(activity.getGaCategory() + "Checkout V2 ");
        labelOrMinOrderView = (TextView) rootView.findViewById(production.movex.customer.R.id.labelOrMinOrder);
        labelOrMinOrderView.setTypeface(labelOrMinOrderView.getTypeface(), Typeface.BOLD);
        rootLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutRoot);
        minOrderLabel = (TextView) rootView.findViewById(production.movex.customer.R.id.tv_min_order_label);
        minOrderLayout = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.layout_min_order);
        orderViaFatafatText = (TextView) rootView.findViewById(production.movex.customer.R.id.tv_order_via_fatafaat);

        orderViaFatafatText.setTypeface(orderViaFatafatText.getTypeface(), Typeface.BOLD);
        orderViaFatafatText.setText(getString(production.movex.customer.R.string.action_order_via_fatafat, getString(production.movex.customer.R.string.fatafat_text)));
        orderViaFatafatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAUtils.trackEvent("FATAFAT 3.0 ", "Min Order ", "Order Via Fatafat ");
                    startChatOrder(activity, cartItems, subItems, activity, subtotal, checkoutCurrencyCode, checkoutCurrency);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            if (rootLayout != null) {
                new ASSL(activity, rootLayout, 1134, 720, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        useDeliveryLocation = false;
        bus = activity.getOttoBus();
        isOrderPlaced = false;
        checkoutSaveData = new CheckoutSaveData();
        // For a menus or delivery cart, all cart, vehicle and address selection state is cleared
        // before the cart is rebuilt. The address check runs before getCartItems repopulates the
        // cart. The index -1 means that no vehicle is selected.
        if (isMenusOrDeliveryOpen()) {
            try {
                if (cartItems == null) {
                    cartItems = new ArrayList<>();
                }
                cartItems.clear();
                vehicleTypeAdapter = null;
                vehicleTypeId = 2217;
                selectedVehicleIndex = -1;
                vehiclesList = null;
                hasOrderAddress = false;
                vehicleAdapterAttachCount = 0;
                checkDeliveryAddress();
                cartItems = getCartItems(activity, cartItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Sub-items are taken from the activity only outside the menus and delivery path. In
            // that path they keep whatever value they held before.
            subItems = activity.getSelectedSubItems();
            try {
                if (deliveryType == 2 && activity.getProductsResponse() != null && activity.getProductsResponse().getCategories() != null) {
                    // result is not used
                    activity.getProductsResponse().getCategories().get(0).getCategoryId().intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // A pending address is consumed exactly once. If it matches a saved place, the cart
            // count and address text are set from it, then loading is flagged and useDeliveryLocation is
            // set. The pending address is cleared afterwards whether or not it matched.
            if (Data.getPendingAddress() != null) {
                HomeUtil homeUtil = new HomeUtil();
                for (SearchResult searchResult : homeUtil.getSavedPlaces(activity)) {
                    if (Data.getPendingAddress().getAddress().equals(searchResult.getAddress())) {
                        activity.setSelectedAddress(Data.getPendingAddress().getAddress());
                        activity.setSelectedAddressType(Data.getPendingAddress().getName());
                        break;
                    }
                }
                activity.setRefreshCart(true);
                useDeliveryLocation = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Data.setPendingAddress(null);
        // The activity's LatLng is set to a copy of the current location.
        activity.setLatLng(new LatLng(activity.getCurrentLatLng().latitude, activity.getCurrentLatLng().longitude));
        ((TextView) rootView.findViewById(production.movex.customer.R.id.textViewDeliverySlot)).setTypeface(Fonts.medium(activity));
        ((TextView) rootView.findViewById(production.movex.customer.R.id.textViewDeliveryAddress)).setTypeface(Fonts.medium(activity));
        ((TextView) rootView.findViewById(production.movex.customer.R.id.textViewPaymentVia)).setTypeface(Fonts.medium(activity));
        ((TextView) rootView.findViewById(production.movex.customer.R.id.textViewOffers)).setTypeface(Fonts.medium(activity));
        //Cart Declarations
        cartTopLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutCartTop);
        cartItemsCountText = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewCartItems);
        cartItemsCountText.setTypeface(Fonts.medium(activity));
        cartTotalUndiscountView = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewCartTotalUndiscount);
        cartTotalUndiscountView.setTypeface(Fonts.medium(activity));
        cartArrowIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewCartArrow);
        deleteCartIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewDeleteCart);
        cartSepIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewCartSep);
        cartExpansionLayout = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutCartExpansion);
        starTitleText = (TextView) rootView.findViewById(production.movex.customer.R.id.tvBecomeStar);
        starTitleText.setTypeface(Fonts.medium(activity));
        starTitleText.setText(getString(production.movex.customer.R.string.become_a_jugnoo_star, getString(production.movex.customer.R.string.app_name)));
        starOfferText = (TextView) rootView.findViewById(production.movex.customer.R.id.tvStarOffer);
        starOfferText.setTypeface(Fonts.medium(activity));
        cartListView = (NonScrollListView) rootView.findViewById(production.movex.customer.R.id.listViewCart);

        cardsRecycler = (RecyclerView) rootView.findViewById(production.movex.customer.R.id.rvStripeCards);
        cardsRecycler.setLayoutManager(new LinearLayoutManager(activity));
        cardsRecycler.setHasFixedSize(false);

        payStackCardsRecycler = (RecyclerView) rootView.findViewById(production.movex.customer.R.id.rvPayStackCards);
        payStackCardsRecycler.setLayoutManager(new LinearLayoutManager(activity));
        payStackCardsRecycler.setHasFixedSize(false);

        chargesListView = (NonScrollListView) rootView.findViewById(production.movex.customer.R.id.listViewCharges);
        taxes = new ArrayList<>();
        discountTaxes = new ArrayList<>();
        // The first rows use the activity's cart total until the first price render replaces them.
        subTotalTax = new Tax(activity.getString(production.movex.customer.R.string.sub_total), activity.getCartTotal());
        totalTax = new Tax(activity.getString(production.movex.customer.R.string.total).toUpperCase(), activity.getCartTotal());
        taxes.add(subTotalTax);
        taxes.add(totalTax);

        linearLayoutDeliverySlot = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutDeliverySlot);
        rvDeliverySlots = (RecyclerView) rootView.findViewById(production.movex.customer.R.id.recyclerViewDeliverySlots);
        rvDeliverySlots.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rvDeliverySlots.setItemAnimator(new DefaultItemAnimator());
        rvDeliverySlots.setHasFixedSize(false);
        // Slots start empty and are filled on the first checkout fetch.
        deliverySlotsAdapter = new DeliverySlotsAdapter(activity, availableSlots, this);
        rvDeliverySlots.setAdapter(deliverySlotsAdapter);

        emptySlotsText = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewNoDeliverySlot);

        emptySlotsText.setTypeface(Fonts.medium(activity));
        emptySlotsText.setVisibility(View.GONE);

        // For a menus or delivery cart, delivery slots are not offered. The instruction label and
        // hint also switch to their menus wording below.
        if (isMenusOrDeliveryOpen()) {
            linearLayoutDeliverySlot.setVisibility(View.GONE);
        }

        deliveryInstructionsLabel = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewDeliveryInstructions);
        deliveryInstructionsLabel.setTypeface(Fonts.medium(activity));
        deliveryInstructionsEdit = (EditText) rootView.findViewById(production.movex.customer.R.id.editTextDeliveryInstructions);
        deliveryInstructionsEdit.setTypeface(Fonts.regular(activity));
        if (isMenusOrDeliveryOpen()) {
            deliveryInstructionsLabel.setText(production.movex.customer.R.string.delivery_instructions_for_menus);
            deliveryInstructionsEdit.setHint(production.movex.customer.R.string.add_special_notes_for_menus);
        } else {
            deliveryInstructionsLabel.setText(production.movex.customer.R.string.delivery_instructions);
            deliveryInstructionsEdit.setHint(production.movex.customer.R.string.add_special_notes);
        }

        deliveryAddressLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutDeliveryAddress);
        addressTypeIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewAddressType);
        deliveryAddressForwardIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewDeliveryAddressForward);
        addressNameView = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewAddressName);
        addressNameView.setTypeface(Fonts.medium(activity));
        addressText = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewAddressValue);
        addressText.setTypeface(Fonts.regular(activity));

        addAddressText = (TextView) rootView.findViewById(production.movex.customer.R.id.tv_no_address_alert);

        deliveryFromLayout = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.llDeliveryFrom);
        deliveryFromRelative = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.rlDeliveryFrom);
        deliveryNameText = (TextView) rootView.findViewById(production.movex.customer.R.id.tvRestName);
        deliveryFromAddressText = (TextView) rootView.findViewById(production.movex.customer.R.id.tvRestAddress);
        dividerView = rootView.findViewById(production.movex.customer.R.id.shadow_top_min_order);
        walletContainer = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutWalletContainer);
        walletContainer.setVisibility(View.GONE);
        paytmLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutPaytm);
        addStripeCardLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutStripeCard);
        addPayStackCardLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeAddPayStackCard);
        iciciUpiLayout = rootView.findViewById(production.movex.customer.R.id.rlIciciUpi);
        mobikwikLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutMobikwik);
        freeChargeLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutFreeCharge);
        jugnooPayLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutJugnooPay);
        cashLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutCash);
        editTextVpa = (EditText) rootView.findViewById(production.movex.customer.R.id.edtIciciVpa);
        iciciLabelText = (TextView) rootView.findViewById(production.movex.customer.R.id.tv_label_below_edt_icici);
        paytmRadio = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewPaytmRadio);
        payStackRadio = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewPayStackRadio);
        stripeRadio = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewStripeRadio);
        addStripeCardIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewAddStripeCard);
        ImageView addPayStackCardIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewAddPayStackCard);
        addPaytmIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewAddPaytm);
        mobikwikRadio = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewRadioMobikwik);
        iciciUpiRadio = rootView.findViewById(production.movex.customer.R.id.ivRadioIciciUpi);
        addMobikwikIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewAddMobikwik);
        freeChargeRadio = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewRadioFreeCharge);
        addFreeChargeIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewAddFreeCharge);
        jugnooPayRadio = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewRadioJugnooPay);
        addJugnooPayIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewAddJugnooPay);
        cashRadio = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewCashRadio);
        paytmValueView = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewPaytmValue);
        stripeCardLabel = (TextView) rootView.findViewById(production.movex.customer.R.id.tvStripeCardNumber);
        payStackCardNumberView = (TextView) rootView.findViewById(production.movex.customer.R.id.tvPayStackCardNumber);

        stripeCardIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.ivStripeCardIcon);
        payStackIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.ivPayStackIcon);

        paytmValueView.setTypeface(Fonts.medium(activity));
        stripeCardLabel.setTypeface(Fonts.medium(activity));
        payStackCardNumberView.setTypeface(Fonts.medium(activity));
        mobikwikValueView = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewMobikwikValue);
        mobikwikValueView.setTypeface(Fonts.medium(activity));
        freeChargeAmountText = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewFreeChargeValue);
        freeChargeAmountText.setTypeface(Fonts.medium(activity));
        ((TextView) rootView.findViewById(production.movex.customer.R.id.textViewCash)).setTypeface(Fonts.medium(activity));
        ((TextView) rootView.findViewById(production.movex.customer.R.id.textViewJugnooPay)).setTypeface(Fonts.medium(activity));

        otherModesLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.rlOtherModesToPay);
        otherModesRadio = (ImageView) rootView.findViewById(production.movex.customer.R.id.ivOtherModesToPay);
        otherModesLabel = (TextView) rootView.findViewById(production.movex.customer.R.id.tvOtherModesToPay);

        upiLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.rlUPI);
        upiRadio = (ImageView) rootView.findViewById(production.movex.customer.R.id.ivUPI);
        upiLabel = (TextView) rootView.findViewById(production.movex.customer.R.id.tvUPI);


        noOffersView = (TextView) rootView.findViewById(production.movex.customer.R.id.tvNoAvailableOffers);
        noOffersView.setTypeface(Fonts.medium(activity));
        CardView coupon_card = (CardView) rootView.findViewById(production.movex.customer.R.id.cvOffersAvailable);
        offersLayout = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutOffers);
        couponRecycler = (RecyclerView) rootView.findViewById(production.movex.customer.R.id.listViewOffers);
        couponRecycler.setNestedScrollingEnabled(false);
        couponRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // The offer adapter starts over the current promoCoupons list, empty until the first
        // fetch.
        promoCouponsAdapter = new PromoCouponsRecyclerAdapter(activity, production.movex.customer.R.layout.list_item_fresh_promo_coupon, promoCoupons, this, couponRecycler);
        couponRecycler.setAdapter(promoCouponsAdapter);
        ScrollView scrollView = rootView.findViewById(production.movex.customer.R.id.scrollView);

        linearLayoutMain = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutMain);
        TextView tvScroll = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewScroll);
        starSavingsCard = (CardView) rootView.findViewById(production.movex.customer.R.id.cvStarSavings);
        starSavingsCard.setVisibility(View.GONE);
        ((TextView) rootView.findViewById(production.movex.customer.R.id.tvStarSavings)).setTypeface(Fonts.medium(activity));
        cashbackText = (TextView) rootView.findViewById(production.movex.customer.R.id.tvStarSavingsValue);
        cashbackText.setTypeface(Fonts.medium(activity));
        becomeStarCard = (CardView) rootView.findViewById(production.movex.customer.R.id.cvBecomeStar);
        becomeStarCard.setVisibility(View.GONE);
        spinner = (MySpinner) rootView.findViewById(production.movex.customer.R.id.simpleSpinner);
        addStarButton = (Button) rootView.findViewById(production.movex.customer.R.id.btnAddStar);
        vehiclesLayout = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutDeliveryVehicles);
        chooseVehicleView = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewChooseVehicle);
        CardView cv_vehicles = (CardView) rootView.findViewById(production.movex.customer.R.id.cvVehicles);
        vehiclesRecyclerView = (RecyclerView) rootView.findViewById(production.movex.customer.R.id.rvVehicles);
        vehiclesRecyclerView.setVisibility(View.GONE);
        vehiclesRecyclerView.setLayoutManager(new LinearLayoutManagerForResizableRecyclerView(activity, LinearLayoutManager.HORIZONTAL, false));
        vehiclesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        try {
            activity.sliderText.setText(getString(production.movex.customer.R.string.swipe_to_confirm));
        } catch (Exception e) {
        }
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // These are the thumb's actual layout params, so later margin changes move it once
        // updateViewLayout runs.
        sliderLayoutParams = (RelativeLayout.LayoutParams) activity.tvSlide.getLayoutParams();
        iciciHintText = (TextView) rootView.findViewById(production.movex.customer.R.id.tvUPICashback);
        iciciHintText.setTypeface(iciciHintText.getTypeface(), Typeface.ITALIC);

        addStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a subscription parses the stored JSON each time and reloads checkout with
                // it; with none stored (no plan listed) there is nothing to add.
                subscription = new Gson().fromJson(subscriptionJson, SubscriptionData.Subscription.class);
                if (subscription == null) {
                    return;
                }
                loadCheckout(subscription, false);
                GAUtils.trackEvent(activity.getGaCategory(), "Checkout " + "Subscription Added ", subscription.getDescription());
            }
        });

        // The empty listener makes the container consume taps.
        activity.rlSliderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Do nothing
            }
        });
        // Opens the vendor menu; when no menus data is held it asks the activity to fetch the menu
        // on open.
        deliveryFromRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FreshActivity) {
                    if (isMenusOrDeliveryOpen()) {
                        GAUtils.trackEvent(activity.getGaCategory(), "Checkout ", "Delivery From Clicked ");
                    }
                }
                if (activity.getMenusResponse() == null && activity.getVendorMenuResponse() == null) {
                    activity.fetchMenuOnOpen = true;
                }

                activity.openRestaurantMenu(false);
            }
        });

        // Minimum height scaled by the ASSL ratio.
        deliveryFromRelative.setMinimumHeight((int) (116f * ASSL.minRatio()));

        cashLayout.setOnClickListener(paymentClickListener);
        paytmLayout.setOnClickListener(paymentClickListener);
        addStripeCardLayout.setOnClickListener(paymentClickListener);
        addPayStackCardLayout.setOnClickListener(paymentClickListener);
        mobikwikLayout.setOnClickListener(paymentClickListener);
        freeChargeLayout.setOnClickListener(paymentClickListener);
        jugnooPayLayout.setOnClickListener(paymentClickListener);
        upiLayout.setOnClickListener(paymentClickListener);
        otherModesLayout.setOnClickListener(paymentClickListener);
        iciciUpiLayout.setOnClickListener(paymentClickListener);

        // The default coupon is put on the activity before anything reads the selection.
        activity.setSelectedPromoCoupon(promoCoupon);

        deliveryAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getTransactionUtils().openDeliveryAddressFragment(activity, activity.getMainContainer(), false);
            }
        });

        activity.buttonPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order, and the first failure wins. Each failure resets the
                // slider, so a swipe that ends in a rejected order does not leave the thumb stuck
                // at the end. The minimum-order check applies only while isMenusOrDeliveryOpen() is
                // true, and it compares the total without the flag passed as false against the
                // vendor value.
                if (isMenusOrDeliveryOpen() && getTotalAmount(false) < activity.getVendor().getMinimumOrderAmount()) {
                    Utils.showToast(activity, getResources().getString(production.movex.customer.R.string.minimum_order_amount_is_format, Utils.getMoneyDecimalFormat().format(activity.getVendor().getMinimumOrderAmount())));
                    resetSlider();
                } else if (activity.buttonPlaceOrder.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(production.movex.customer.R.string.connection_lost_try_again))) {
                    loadCheckout(subscription, false);
                } else if (!isMenusOrDeliveryOpen() && activity.getSelectedSlot() == null) {
                    product.clicklabs.jugnoo.utils.Utils.showToast(activity, activity.getResources().getString(production.movex.customer.R.string.please_select_a_delivery_slot));
                    resetSlider();
                } else if (isDeliveryAddressMissing() || TextUtils.isEmpty(activity.getSelectedAddress())) {
                    product.clicklabs.jugnoo.utils.Utils.showToast(activity, activity.getResources().getString(production.movex.customer.R.string.please_select_a_delivery_address));
                    resetSlider();
                } else {
                    // The wallet core checks the option against the selected coupon; a rejection
                    // only resets the slider.
                    if (MyApplication.getInstance().getWalletCore().checkPaymentOptionValidity(activity, activity.getPaymentOption().getOrdinal(), activity.getSelectedPromoCoupon())) {
                        // The instructions are written again, trimmed, just before placing the
                        // order, so the saved value has no leading or trailing spaces. The watcher
                        // below stores them untrimmed.
                        activity.setDeliveryNotes(deliveryInstructionsEdit.getText().toString().trim());
                        validatePaymentAndPlaceOrder();
                        // Tracked as soon as validation starts, even if a confirm dialog is later
                        // cancelled.
                        trackPaymentSelected();
                    } else {
                        resetSlider();
                    }
                }
            }
        });
        deleteCartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.clearCart();
            }
        });
        // Toggles the cart list and arrow; the delete icon stays hidden in both states.
        cartTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartListView.getVisibility() == View.VISIBLE) {
                    cartSepIcon.setVisibility(View.GONE);
                    cartListView.setVisibility(View.GONE);
                    deleteCartIcon.setVisibility(View.GONE);
                    cartArrowIcon.setRotation(180);
                } else {
                    cartSepIcon.setVisibility(View.VISIBLE);
                    cartListView.setVisibility(View.VISIBLE);
                    deleteCartIcon.setVisibility(View.GONE);
                    cartArrowIcon.setRotation(0);
                }
            }
        });

        deliveryInstructionsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is stored untrimmed on the activity.
                activity.setDeliveryNotes(s + "");
            }
        });

        // Notes start from the activity's saved checkout data; renderPriceBreakup later copies
        // them into the field.
        checkoutSaveData = activity.getCheckoutSaveData();
        activity.setDeliveryNotes(checkoutSaveData.getDeliveryInstructions());
        cartExpansionLayout.setVisibility(View.VISIBLE);
        deleteCartIcon.setVisibility(View.GONE);
        activity.setViewAlphaEnabled(true);
        // swipe-to-pay slider: dragging past 60% of the track confirms the order
        activity.tvSlide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchStartX = event.getRawX();
                        GAUtils.trackEvent(activity.getGaCategory(), "Checkout ", "Pay Slider Started ");
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {

                        // x is the raw touch minus the container margin, and the thumb follows
                        // only while x lies between half a thumb width and the track width less
                        // half. alpha is x / (track - thumb); e.g. margin 20, track 600, thumb 100
                        // and raw X 370 give x 350, margin 300 and alpha 0.7, which hides the
                        // hint.
                        if (((event.getRawX() - getSliderMargin())
                                > (activity.tvSlide.getWidth() / 2))

                                && (event.getRawX() - getSliderMargin())
                                < (activity.relativeLayoutSlider.getWidth() - (activity.tvSlide.getWidth() / 2))) {

                            sliderLayoutParams.leftMargin = (int) getCenteredOffset(event.getRawX() - getSliderMargin());

                            sliderLayoutParams.setMarginStart((int) getCenteredOffset(event.getRawX() - getSliderMargin()));

                            activity.relativeLayoutSlider.updateViewLayout(activity.tvSlide, sliderLayoutParams);
                            activity.sliderText.setVisibility(View.VISIBLE);

                            float alpha = (event.getRawX() - getSliderMargin())
                                    / (activity.relativeLayoutSlider.getWidth() - activity.tvSlide.getWidth());

                            activity.viewAlpha.setAlpha(alpha);

                            if (alpha > 0.6f) {
                                activity.sliderText.setVisibility(View.GONE);
                            } else {
                                activity.sliderText.setVisibility(View.VISIBLE);
                            }

                        }

                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        // The release threshold is 60% of (track - half thumb); with track 600 and
                        // thumb 100 that is 330, so x 300 snaps back, while x 400 slides to 500,
                        // shows the confirmed look and clicks the place-order button.
                        if ((event.getRawX() - getSliderMargin()) < ((activity.relativeLayoutSlider.getWidth() - (activity.tvSlide.getWidth() / 2)) * 0.60f)) {
                            resetSlider();
                        } else {
                            animateSlider(sliderLayoutParams.getMarginStart(), activity.relativeLayoutSlider.getWidth() - activity.tvSlide.getWidth());

                            setSliderConfirmed();
                            activity.buttonPlaceOrder.performClick();
                            GAUtils.trackEvent(activity.getGaCategory(), "Checkout ", "Pay Slider Ended ");


                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returning true keeps every touch event for the slider.
                return true;
            }
        });

        try {
            // The user's flag picks the slider or the plain button.
            if (Data.userData.getCheckoutSliderEnabled() == 1) {
                activity.rlSliderContainer.setVisibility(View.VISIBLE);
                activity.buttonPlaceOrder.setVisibility(View.GONE);
            } else {
                activity.buttonPlaceOrder.setVisibility(View.VISIBLE);
                activity.rlSliderContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts from the idle slider.
        resetSlider();
        updateMinOrderLabel(false);
        return rootView;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases ASSL's view bindings for the root layout.
		ASSL.unbindViews(rootLayout);
		System.gc();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Also unregistered in onStop; done here again as the view goes away.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(paymentUpdateReceiver);
	}

	@Override
	public void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);
		// Showing or hiding a fragment does not run onResume, so it is called here to refresh the
		// screen.
		if (!isHidden) {
			activity.setupToolbarForFragment(this);
			onResume();
			activity.setViewAlphaEnabled(viewAlphaEnabled);
		} else {
			viewAlphaEnabled = activity.isViewAlphaEnabled();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops polling and the dialog timer while paused; onResume starts them again.
		activity.getHandler()
				.removeCallbacks(iciciStatusPollRunnable);
		if (paymentRequestDialog != null) {
			paymentRequestDialog.stopTimer();
		}
		try {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(iciciStatusReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the top fragment refreshes, so a checkout under another screen stays quiet.
		if(activity.getTopFragment() instanceof FreshCheckoutMergedFragment) {
			try {
				// After 150 ms the rows are rebuilt, and the checkout reloads only when neither
				// the complete nor the payment dialog is showing.
				activity.getHandler()
						.postDelayed(new Runnable() {
							@Override
							public void run() {
								populatePaymentOptions();
								updatePaymentOptionsUi();
								if ((orderCompleteDialog == null || orderCompleteDialog.getDialog() == null || !orderCompleteDialog.getDialog().isShowing())
										&& (paymentRequestDialog == null || !paymentRequestDialog.isShowing()))
									loadCheckout(subscription, false);
							}
						}, 150);
				// An active subscription hides the star card.
				if (Data.userData != null && Data.userData.isSubscriptionActive()) {
					becomeStarCard.setVisibility(View.GONE);
				}
				// An ongoing ICICI payment resumes polling one second after resume, with any
				// earlier post removed first.
				if (isIciciPaymentInProgress) {
					activity.getHandler().removeCallbacks(iciciStatusPollRunnable);
					activity.getHandler()
							.postDelayed(iciciStatusPollRunnable, 1000);
				}
				if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
					paymentRequestDialog.startTimer();
				}
				// The status receiver is registered on each resume and unregistered in onPause.
				LocalBroadcastManager.getInstance(getActivity())
						.registerReceiver(iciciStatusReceiver,
								iciciStatusFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		// Registered in onStart and unregistered in onStop.
		LocalBroadcastManager.getInstance(activity)
				.registerReceiver
						(paymentUpdateReceiver, new IntentFilter("INTENT_ACTION_WALLET_UPDATE"));
		// Registers for Otto events such as AddressAdded.
		bus.register(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(paymentUpdateReceiver);
		bus.unregister(this);
		// The activity's refresh-cart flag is cleared on stop unless an order was placed.
		if (!isOrderPlaced) {
			activity.setRefreshCart(false);
		}
		super.onStop();
	}

	/**
	 * Refreshes the address row after an address is added successfully.
	 */
	@Subscribe
	public void onUpdateListEvent(AddressAdded addressAdded) {
		if (addressAdded.success) {
			updateAddressView();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The work waits 50 ms so the pay bar is measured; the root gets bottom padding equal to
		// that bar's height so content is not hidden behind it.
		activity.getHandler()
				.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateAddressView();
						updateDeliveryInfo("");
						updatePriceAndMinOrder();
						fetchWalletBalance();

						rootLayout.setPaddingRelative(
								0,
								0,
								0,
								FreshCheckoutMergedFragment.this.activity.llPayViewContainer
										.getMeasuredHeight());
					}
				}, 50);
	}

	/**
	 * Delivery types 4 and 8 use the menus cart, the menus API and the vendor's rules.
	 */
	public boolean isMenusOrDeliveryOpen() {
		return deliveryType == 4
				|| deliveryType == 8;
	}

	public boolean isPriceMismatchDialogShowing() {
		return priceMismatchDialog != null && priceMismatchDialog.isShowing();
	}

	/**
	 * Applies the coupon at position. An index outside the list, such as -1 from indexOf, selects
	 * the default coupon at once. An invalid coupon shows its message and changes nothing;
	 * otherwise the wallet core decides, and prices are recomputed either way.
	 */
	@Override
	public boolean applyCoupon(final int position) {
		PromoCoupon coupon;
		if (promoCoupons != null && position > -1
				&& position < promoCoupons.size()) {
			coupon = promoCoupons.get(position);
		} else {
			coupon = promoCoupon;
			activity.setSelectedPromoCoupon(coupon);
		}

		boolean couponHasBeenApplied = false;
		if (coupon.getIsValid().intValue() == 0) {
			String defaultMessage = activity.getString(production.movex.customer.R.string.please_check_tnc);
			String message = TextUtils.isEmpty(coupon.getInvalidMessage()) ? defaultMessage
					: coupon.getInvalidMessage();
			DialogPopup.alertPopup(activity, "", message);
		} else {
			if (MyApplication.getInstance().getWalletCore().isCouponValidForPayment(activity, activity.getProductType().getOrdinal(), coupon)) {
				// Coupon successfully validated
				activity.setSelectedPromoCoupon(coupon);
				couponHasBeenApplied = true;
			}
			loadWalletDiscount();
			renderPriceBreakup();

			if (activity.getSelectedPromoCoupon() != null) {
				GAUtils.trackEvent(activity.getGaCategory(), "Checkout Offer Modified ",
						activity.getSelectedPromoCoupon().getTitle());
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

	/** The payment option the order is placed with, for analytics. */
	private void trackPaymentSelected() {
		GAUtils.trackEvent(activity.getGaCategory(), "Checkout Payment Selected ", String.valueOf(activity.getPaymentOption()));
	}
}
