package com.mimevo.fragments;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.adapters.VehicleTypeAdapterMenus;
import com.mimevo.analytics.GAUtils;
import com.mimevo.datastructure.CheckoutSaveData;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;
import com.squareup.otto.Bus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.adapters.StripeCardAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.adapters.PromoCouponsRecyclerAdapter;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.LinearLayoutManagerForResizableRecyclerView;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.widgets.MySpinner;

public class FreshCheckoutMergedFragment extends Fragment implements DeliverySlotsAdapter.Callback,
        FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

    private static final IntentFilter iciciStatusFilter = new IntentFilter("INTENT_ICICI_PAYMENT_STATUS_UPDATE");

    private View rootView;
    private FreshActivity activity;
    private Bus bus;

    private LinearLayout layoutCoupon;
    private RecyclerView cartRecyclerView;
    private DeliverySlotsAdapter deliverySlotsAdapter;
    private ArrayList<Item> cartItems = new ArrayList<>();
    private RelativeLayout cartTopLayout, addressContainer;
    private NonScrollListView cartListView;
    private TextView cartItemsCountText, cartTotalUndiscountView, addressText, addressNameView;
    private ImageView cartArrowIcon, arrowImage, cartSepIcon, addressTypeIcon, deliveryAddressForwardIcon;
    private LinearLayout cartExpansionLayout, linearLayoutDeliverySlot;
    private TextView amountText, payableText;
    private NonScrollListView chargesListView;
    private CheckoutChargesAdapter chargesAdapter;

    private ArrayList<Slot> availableSlots = new ArrayList<>();
    private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
    private PromoCouponsRecyclerAdapter promoCouponsAdapter;
    private double subtotal = 0;
    private boolean isFirstLoad = false;

    private String subscriptionJson;
    private int deliveryType;
    private float touchStartX;
    private Button addStarButton;
    private CheckoutSaveData checkoutSaveData;
    public ArrayList<SubItem> subItems;
    private int checkoutCode;
    private boolean cartModified = false;
    private View dividerView;
    private TextView deliveryInstructionsLabel;
    private EditText deliveryInstructionsEdit;
    private TextView noOffersView;

    private RelativeLayout.LayoutParams sliderLayoutParams;
    private DisplayMetrics displayMetrics;

    private LinearLayout layoutWallet;
    private RelativeLayout deliveryAddressLayout;
    private CardView become_star_card;
    private MySpinner spinner;
    private TextView tv_choose_vehicle;
    private LinearLayout vehiclesLayout;
    private RecyclerView vehiclesRecyclerView;
    private VehicleTypeAdapterMenus vehicleTypeAdapter;
    private List<UserCheckoutResponse.VehiclesList> vehiclesList;

    private TextView labelOrMinOrderView;
    private TextView minOrderLabel;
    private LinearLayout minOrderLayout;
    private TextView minOrderLabel2;
    private TextView noSlotsText;
    private TextView addAddressText;
    private LinearLayout deliveryFromLayout;
    private RelativeLayout deliveryFromRelative;
    private TextView deliveryNameText;
    private TextView deliveryAddressText;
    private RecyclerView cardsRecycler;
    private RecyclerView chargesRecyclerView;
    private StripeCardAdapter stripeCardAdapter;
    private ArrayList<Tax> taxes;
    private ArrayList<Tax> discountTaxes;
    private Tax deliveryTax;
    private Tax totalTax;

    private RelativeLayout paytmLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout addPayStackCardLayout;
    private RelativeLayout iciciUpiLayout;
    private RelativeLayout mobikwikLayout;
    private RelativeLayout freeChargeLayout;
    private RelativeLayout jugnooPayLayout;
    private RelativeLayout cashLayout;
    private EditText editTextVpa;
    private TextView iciciHintText;
    private ImageView paytmRadio;
    private ImageView payStackRadio;
    private ImageView stripeRadio;
    private ImageView addStripeCardIcon;
    private ImageView addPaytmIcon;
    private ImageView mobikwikRadio;
    private ImageView iciciUpiRadio;
    private ImageView addMobikwikIcon;
    private ImageView freeChargeRadio;
    private ImageView addFreeChargeIcon;
    private ImageView jugnooPayRadio;
    private ImageView addJugnooPayIcon;
    private ImageView cashRadio;
    private TextView paytmValueView;
    private TextView stripeCardLabel;
    private TextView payStackCardNumberView;
    private ImageView stripeCardIcon;
    private ImageView payStackIcon;
    private TextView mobikwikValueView;
    private TextView freeChargeAmountText;
    private RelativeLayout otherModesLayout;
    private ImageView imageViewTip;
    private TextView otherModesLabel;
    private RelativeLayout relativeLayoutTips;
    private ImageView imageViewSlot;
    private TextView textViewAddress;
    private LinearLayout layoutRemarks;
    private RecyclerView couponRecycler;
    private TextView upiCashbackText;

    private int selectedAddressIndex = -1;
    private boolean hasOrderAddress = false;
    private int vehicleSelectionIndex = 0;

    private PromoCoupon promoCoupon = new CouponInfo(-1, "");
    private CardView cardViewSummary;
    private TextView cashbackText;
    private SubscriptionData.Subscription subscription = null;
    private String checkoutToken = "";
    private String checkoutReference = "";
    /**
     * Re-posts itself after every status fetch, so polling goes on at pollIntervalMs until this
     * runnable is removed from the activity handler's queue.
     */
    private Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            fetchIciciPaymentStatus();
            // Rescheduling comes after the fetch, so each poll waits a full interval from the
            // previous one.
            activity.getHandler().postDelayed(this, pollIntervalMs);

        }
    };

    private ApiFetchWalletBalance walletBalanceApi = null;
    HashMap<String, Object> extraParams = new HashMap<>();
    private boolean hasUserData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(production.movex.customer.R.layout.fragment_fresh_checkout_merged, container, false);
        // The default coupon uses id -1 as the "don't apply a coupon" choice. It replaces the
        // field initializer's version so that it carries the localized label. It is handed to the
        // activity at line 511.
        promoCoupon = new CouponInfo(-1, getString(production.movex.customer.R.string.dont_apply_coupon_on_this_ride));
        cartModified = false;
        activity = (FreshActivity) getActivity();
        activity.setupToolbarForFragment(this);
        activity.setVendorLoaded(false);
        deliveryType = Prefs.with(activity).getInt("sp_apptype", Data.defaultAppType);
        GAUtils.trackScreen(activity.getGaCategory() + "Checkout ");
        GAUtils.trackScreen(activity.getGaCategory() + "Checkout V2 ");
        labelOrMinOrderView = (TextView) rootView.findViewById(production.movex.customer.R.id.labelOrMinOrder);
        labelOrMinOrderView.setTypeface(labelOrMinOrderView.getTypeface(), Typeface.BOLD);
        addressContainer = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutRoot);
        minOrderLabel = (TextView) rootView.findViewById(production.movex.customer.R.id.tv_min_order_label);
        minOrderLayout = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.layout_min_order);
        minOrderLabel2 = (TextView) rootView.findViewById(production.movex.customer.R.id.tv_order_via_fatafaat);

        minOrderLabel2.setTypeface(minOrderLabel2.getTypeface(), Typeface.BOLD);
        minOrderLabel2.setText(getString(production.movex.customer.R.string.action_order_via_fatafat, getString(production.movex.customer.R.string.fatafat_text)));
        minOrderLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAUtils.trackEvent("FATAFAT 3.0 ", "Min Order ", "Order Via Fatafat ");
                    startChatOrder(activity, cartItems, subItems, activity, subtotal, checkoutToken, checkoutReference);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            if (addressContainer != null) {
                // Scales the layout against a 1134 x 720 design size. A failure here is only
                // logged, so the view is still built without scaling.
                new ASSL(activity, addressContainer, 1134, 720, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        hasUserData = false;
        bus = activity.getOttoBus();
        isFirstLoad = false;
        checkoutSaveData = new CheckoutSaveData();
        // When payment is in progress, all cart, vehicle and address selection state is cleared
        // before the cart is rebuilt. The address check runs before getCartItems repopulates the
        // cart. The index -1 means that no address is selected.
        if (isPaymentInProgress()) {
            try {
                // Guards against a null list before clear(). The list is replaced by the result of
                // getCartItems right after.
                if (cartItems == null) {
                    cartItems = new ArrayList<>();
                }
                cartItems.clear();
                vehicleTypeAdapter = null;
                checkoutCode = 2217;
                selectedAddressIndex = -1;
                vehiclesList = null;
                hasOrderAddress = false;
                vehicleSelectionIndex = 0;
                checkDeliveryAddress();
                cartItems = getCartItems(activity, cartItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Sub-items are taken from the activity only outside the payment-in-progress path. In
            // that path they keep whatever value they held before.
            subItems = activity.getSelectedSubItems();
            try {
                if (deliveryType == 2 && activity.getProductsResponse() != null && activity.getProductsResponse().getCategories() != null) {
                    // result is not used
                    ((com.mimevo.retrofit.model.Category) activity.getProductsResponse().getCategories().get(0)).getCategoryId().intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // A pending address is consumed exactly once. If it matches a saved place, the cart
            // count and address text are set from it, then loading is flagged and hasUserData is
            // set. The pending address is cleared afterwards whether or not it matched.
            if (Data.getPendingAddress() != null) {
                HomeUtil homeUtil = new HomeUtil();
                for (SearchResult searchResult : homeUtil.getSavedPlaces(activity)) {
                    // Saved places are compared by exact address string, and the first match stops
                    // the loop.
                    if (Data.getPendingAddress().getAddress().equals(searchResult.getAddress())) {
                        activity.setCartCount(Data.getPendingAddress().getAddress());
                        activity.setAddressText(Data.getPendingAddress().getName());
                        break;
                    }
                }
                activity.setLoadingFlag(true);
                hasUserData = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing happens outside the try block, so a failure while matching still drops the
        // pending address and it is not applied on the next view creation.
        Data.setPendingAddress(null);
        // A new LatLng is built from the current coordinates rather than passing the same object
        // along.
        activity.setLatLng(new LatLng(activity.getCurrentLatLng2().latitude, activity.getCurrentLatLng2().longitude));
        ((TextView) rootView.findViewById(production.movex.customer.R.id.textViewDeliverySlot)).setTypeface(Fonts.primary(activity));
        ((TextView) rootView.findViewById(production.movex.customer.R.id.textViewDeliveryAddress)).setTypeface(Fonts.primary(activity));
        ((TextView) rootView.findViewById(production.movex.customer.R.id.textViewPaymentVia)).setTypeface(Fonts.primary(activity));
        ((TextView) rootView.findViewById(production.movex.customer.R.id.textViewOffers)).setTypeface(Fonts.primary(activity));
        //Cart Declarations
        cartTopLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutCartTop);
        cartItemsCountText = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewCartItems);
        cartItemsCountText.setTypeface(Fonts.primary(activity));
        cartTotalUndiscountView = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewCartTotalUndiscount);
        cartTotalUndiscountView.setTypeface(Fonts.primary(activity));
        cartArrowIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewCartArrow);
        arrowImage = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewDeleteCart);
        cartSepIcon = (ImageView) rootView.findViewById(production.movex.customer.R.id.imageViewCartSep);
        cartExpansionLayout = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutCartExpansion);
        amountText = (TextView) rootView.findViewById(production.movex.customer.R.id.tvBecomeStar);
        amountText.setTypeface(Fonts.primary(activity));
        amountText.setText(getString(production.movex.customer.R.string.become_a_jugnoo_star, getString(com.razorpay.R.string.app_name)));
        payableText = (TextView) rootView.findViewById(production.movex.customer.R.id.tvStarOffer);
        payableText.setTypeface(Fonts.primary(activity));
        cartListView = (NonScrollListView) rootView.findViewById(production.movex.customer.R.id.listViewCart);

        cardsRecycler = (RecyclerView) rootView.findViewById(production.movex.customer.R.id.rvStripeCards);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(activity);
        cardsRecycler.setLayoutManager(layoutManager1);
        cardsRecycler.setHasFixedSize(false);

        chargesRecyclerView = (RecyclerView) rootView.findViewById(production.movex.customer.R.id.rvPayStackCards);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(activity);
        chargesRecyclerView.setLayoutManager(layoutManager2);
        chargesRecyclerView.setHasFixedSize(false);

        chargesListView = (NonScrollListView) rootView.findViewById(production.movex.customer.R.id.listViewCharges);
        taxes = new ArrayList<>();
        discountTaxes = new ArrayList<>();
        // The charges list starts with exactly two rows, sub-total and then total. Both hold the
        // cart total until the charges are recalculated.
        deliveryTax = new Tax(activity.getString(production.movex.customer.R.string.sub_total), activity.getCartTotal());
        totalTax = new Tax(activity.getString(production.movex.customer.R.string.total).toUpperCase(), activity.getCartTotal());
        taxes.add(deliveryTax);
        taxes.add(totalTax);

        linearLayoutDeliverySlot = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutDeliverySlot);
        cartRecyclerView = (RecyclerView) rootView.findViewById(production.movex.customer.R.id.recyclerViewDeliverySlots);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        cartRecyclerView.setItemAnimator(new DefaultItemAnimator());
        cartRecyclerView.setHasFixedSize(false);
        deliverySlotsAdapter = new DeliverySlotsAdapter(activity, availableSlots, this);
        cartRecyclerView.setAdapter(deliverySlotsAdapter);

        noSlotsText = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewNoDeliverySlot);

        noSlotsText.setTypeface(Fonts.primary(activity));
        noSlotsText.setVisibility(View.GONE);

        // While payment is in progress, delivery slots are not offered. The instruction label and
        // hint also switch to their menus wording below.
        if (isPaymentInProgress()) {
            linearLayoutDeliverySlot.setVisibility(View.GONE);
        }

        deliveryInstructionsLabel = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewDeliveryInstructions);
        deliveryInstructionsLabel.setTypeface(Fonts.primary(activity));
        deliveryInstructionsEdit = (EditText) rootView.findViewById(production.movex.customer.R.id.editTextDeliveryInstructions);
        deliveryInstructionsEdit.setTypeface(Fonts.secondary(activity));
        if (isPaymentInProgress()) {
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
        addressNameView.setTypeface(Fonts.primary(activity));
        addressText = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewAddressValue);
        addressText.setTypeface(Fonts.secondary(activity));

        addAddressText = (TextView) rootView.findViewById(production.movex.customer.R.id.tv_no_address_alert);

        deliveryFromLayout = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.llDeliveryFrom);
        deliveryFromRelative = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.rlDeliveryFrom);
        deliveryNameText = (TextView) rootView.findViewById(production.movex.customer.R.id.tvRestName);
        deliveryAddressText = (TextView) rootView.findViewById(production.movex.customer.R.id.tvRestAddress);
        dividerView = rootView.findViewById(production.movex.customer.R.id.shadow_top_min_order);
        layoutCoupon = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutWalletContainer);
        // The wallet and coupon container starts hidden, and so do the star-savings and
        // become-star cards.
        layoutCoupon.setVisibility(View.GONE);
        paytmLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutPaytm);
        contentLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutStripeCard);
        addPayStackCardLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeAddPayStackCard);
        iciciUpiLayout = rootView.findViewById(production.movex.customer.R.id.rlIciciUpi);
        mobikwikLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutMobikwik);
        freeChargeLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutFreeCharge);
        jugnooPayLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutJugnooPay);
        cashLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.relativeLayoutCash);
        editTextVpa = (EditText) rootView.findViewById(production.movex.customer.R.id.edtIciciVpa);
        iciciHintText = (TextView) rootView.findViewById(production.movex.customer.R.id.tv_label_below_edt_icici);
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

        paytmValueView.setTypeface(Fonts.primary(activity));
        stripeCardLabel.setTypeface(Fonts.primary(activity));
        payStackCardNumberView.setTypeface(Fonts.primary(activity));
        mobikwikValueView = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewMobikwikValue);
        mobikwikValueView.setTypeface(Fonts.primary(activity));
        freeChargeAmountText = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewFreeChargeValue);
        freeChargeAmountText.setTypeface(Fonts.primary(activity));
        ((TextView) rootView.findViewById(production.movex.customer.R.id.textViewCash)).setTypeface(Fonts.primary(activity));
        ((TextView) rootView.findViewById(production.movex.customer.R.id.textViewJugnooPay)).setTypeface(Fonts.primary(activity));

        otherModesLayout = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.rlOtherModesToPay);
        imageViewTip = (ImageView) rootView.findViewById(production.movex.customer.R.id.ivOtherModesToPay);
        otherModesLabel = (TextView) rootView.findViewById(production.movex.customer.R.id.tvOtherModesToPay);

        relativeLayoutTips = (RelativeLayout) rootView.findViewById(production.movex.customer.R.id.rlUPI);
        imageViewSlot = (ImageView) rootView.findViewById(production.movex.customer.R.id.ivUPI);
        textViewAddress = (TextView) rootView.findViewById(production.movex.customer.R.id.tvUPI);


        noOffersView = (TextView) rootView.findViewById(production.movex.customer.R.id.tvNoAvailableOffers);
        noOffersView.setTypeface(Fonts.primary(activity));
        CardView coupon_card = (CardView) rootView.findViewById(production.movex.customer.R.id.cvOffersAvailable);
        layoutRemarks = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutOffers);
        couponRecycler = (RecyclerView) rootView.findViewById(production.movex.customer.R.id.listViewOffers);
        couponRecycler.setNestedScrollingEnabled(false);
        couponRecycler.setLayoutManager(new LinearLayoutManager(activity));
        promoCouponsAdapter = new PromoCouponsRecyclerAdapter(activity, production.movex.customer.R.layout.list_item_fresh_promo_coupon, promoCoupons, this, couponRecycler);
        couponRecycler.setAdapter(promoCouponsAdapter);
        ScrollView scrollView = rootView.findViewById(com.razorpay.R.id.scrollView);

        layoutWallet = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutMain);
        TextView tvScroll = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewScroll);
        cardViewSummary = (CardView) rootView.findViewById(production.movex.customer.R.id.cvStarSavings);
        cardViewSummary.setVisibility(View.GONE);
        ((TextView) rootView.findViewById(production.movex.customer.R.id.tvStarSavings)).setTypeface(Fonts.primary(activity));
        cashbackText = (TextView) rootView.findViewById(production.movex.customer.R.id.tvStarSavingsValue);
        cashbackText.setTypeface(Fonts.primary(activity));
        become_star_card = (CardView) rootView.findViewById(production.movex.customer.R.id.cvBecomeStar);
        become_star_card.setVisibility(View.GONE);
        spinner = (MySpinner) rootView.findViewById(production.movex.customer.R.id.simpleSpinner);
        addStarButton = (Button) rootView.findViewById(production.movex.customer.R.id.btnAddStar);
        vehiclesLayout = (LinearLayout) rootView.findViewById(production.movex.customer.R.id.linearLayoutDeliveryVehicles);
        tv_choose_vehicle = (TextView) rootView.findViewById(production.movex.customer.R.id.textViewChooseVehicle);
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
        sliderLayoutParams = (RelativeLayout.LayoutParams) activity.tvSlide.getLayoutParams();
        upiCashbackText = (TextView) rootView.findViewById(production.movex.customer.R.id.tvUPICashback);
        upiCashbackText.setTypeface(upiCashbackText.getTypeface(), Typeface.ITALIC);

        addStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a subscription parses the stored JSON each time and reloads checkout with
                // it. The subscription object must be non-null for the tracking call that follows.
                subscription = new Gson().fromJson(subscriptionJson, SubscriptionData.Subscription.class);
                loadCheckout(subscription, false);
                GAUtils.trackEvent(activity.getGaCategory(), "Checkout " + "Subscription Added ", subscription.getDescription());
            }
        });

        // Swallows clicks on the slider container so that taps on it do nothing.
        activity.rlSliderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Do nothing
            }
        });
        deliveryFromRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FreshActivity) {
                    if (isPaymentInProgress()) {
                        GAUtils.trackEvent(activity.getGaCategory(), "Checkout ", "Delivery From Clicked ");
                    }
                }
                // The flag is set only when neither menus response is present, before opening the
                // restaurant menu.
                if (activity.getMenusResponse() == null && activity.getRestaurantMenuResponse() == null) {
                    activity.isMenusLoaded = true;
                }

                activity.openRestaurantMenu(false);
            }
        });

        // The minimum height of 116 is scaled by the ASSL minimum ratio, so it matches the 1134 x
        // 720 design.
        deliveryFromRelative.setMinimumHeight((int) (116f * ASSL.minRatio()));

        cashLayout.setOnClickListener(paymentClickListener);
        paytmLayout.setOnClickListener(paymentClickListener);
        contentLayout.setOnClickListener(paymentClickListener);
        addPayStackCardLayout.setOnClickListener(paymentClickListener);
        mobikwikLayout.setOnClickListener(paymentClickListener);
        freeChargeLayout.setOnClickListener(paymentClickListener);
        jugnooPayLayout.setOnClickListener(paymentClickListener);
        relativeLayoutTips.setOnClickListener(paymentClickListener);
        otherModesLayout.setOnClickListener(paymentClickListener);
        iciciUpiLayout.setOnClickListener(paymentClickListener);

        activity.setPromoCoupon(promoCoupon);

        deliveryAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getTransactionUtils().k(activity, activity.getMainContainer(), false);
            }
        });

        activity.buttonPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order, and the first failure wins. Each failure resets the
                // slider, so a swipe that ends in a rejected order does not leave the thumb stuck
                // at the end. The minimum-order check applies only while isPaymentInProgress() is
                // true, and it compares the total without the flag passed as false against the
                // vendor value.
                if (isPaymentInProgress() && getTotalAmount(false) < activity.getVendor().v()) {
                    Utils.showToast(activity, getResources().getString(production.movex.customer.R.string.minimum_order_amount_is_format, Utils.getMoneyDecimalFormat().format(activity.getVendor().v())));
                    resetSlider();
                } else if (activity.buttonPlaceOrder.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(production.movex.customer.R.string.connection_lost_try_again))) {
                    loadCheckout(subscription, false);
                } else if (!isPaymentInProgress() && activity.getSlot() == null) {
                    product.clicklabs.jugnoo.utils.Utils.showToast(activity, activity.getResources().getString(production.movex.customer.R.string.please_select_a_delivery_slot));
                    resetSlider();
                } else if (isDeliveryAddressMissing() || TextUtils.isEmpty(activity.getSearchText())) {
                    product.clicklabs.jugnoo.utils.Utils.showToast(activity, activity.getResources().getString(production.movex.customer.R.string.please_select_a_delivery_address));
                    resetSlider();
                } else {
                    // The wallet core validates the chosen payment option together with the
                    // applied coupon. If it rejects them, the slider is reset here, because no
                    // order is attempted.
                    if (MyApplication.getInstance().getWalletCore().checkPaymentOptionValidity(activity, activity.getPaymentOption().getOrdinal(), activity.getPromoCoupon())) {
                        // The instructions are written again, trimmed, just before placing the
                        // order, so the saved value has no leading or trailing spaces. The watcher
                        // at line 580 stores them untrimmed.
                        activity.setSearchQuery(deliveryInstructionsEdit.getText().toString().trim());
                        validatePaymentAndPlaceOrder();
                        trackPaymentSelected();
                    } else {
                        resetSlider();
                    }
                }
            }
        });
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.clearCart();
            }
        });
        cartTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the cart list. The arrow points down (180) when the list is collapsed
                // and up (0) when it is expanded. The delete icon stays hidden in both states.
                if (cartListView.getVisibility() == View.VISIBLE) {
                    cartSepIcon.setVisibility(View.GONE);
                    cartListView.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.GONE);
                    cartArrowIcon.setRotation(180);
                } else {
                    cartSepIcon.setVisibility(View.VISIBLE);
                    cartListView.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.GONE);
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
                // Every edit is stored on the activity, so the instructions survive leaving and
                // returning to this screen.
                activity.setSearchQuery(s + "");
            }
        });

        // The saved checkout data from the activity replaces the fresh instance created earlier.
        // Its delivery instructions are pushed back to the activity.
        checkoutSaveData = activity.getCheckoutSaveData();
        activity.setSearchQuery(checkoutSaveData.getDeliveryInstructions());
        cartExpansionLayout.setVisibility(View.VISIBLE);
        arrowImage.setVisibility(View.GONE);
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

                        // A drag only moves the thumb while its position, offset by
                        // getSliderMargin(), keeps the thumb's half-width clear of both ends.
                        // Example: track 1000 px, thumb 200 px: moves are accepted for positions
                        // strictly between 100 and 900.
                        if (((event.getRawX() - getSliderMargin())
                                > (activity.tvSlide.getWidth() / 2))

                                && (event.getRawX() - getSliderMargin())
                                < (activity.relativeLayoutSlider.getWidth() - (activity.tvSlide.getWidth() / 2))) {

                            // Both leftMargin and marginStart are set, so the thumb follows the
                            // finger in both left-to-right and right-to-left layouts.
                            sliderLayoutParams.leftMargin = (int) getCenteredOffset(event.getRawX() - getSliderMargin());

                            sliderLayoutParams.setMarginStart((int) getCenteredOffset(event.getRawX() - getSliderMargin()));

                            // The new params take effect only once they are reapplied through
                            // updateViewLayout.
                            activity.relativeLayoutSlider.updateViewLayout(activity.tvSlide, sliderLayoutParams);
                            activity.sliderText.setVisibility(View.VISIBLE);

                            // The fade runs from 0 toward 1 across the thumb's travel distance.
                            // Example: track 1000, thumb 200, position 600 gives 600 / 800 = 0.75.
                            float alpha = (event.getRawX() - getSliderMargin())
                                    / (activity.relativeLayoutSlider.getWidth() - activity.tvSlide.getWidth());

                            activity.viewAlpha.setAlpha(alpha);

                            // Above 0.6 the hint text is hidden so it does not show through the
                            // nearly opaque overlay. Dragging back below 0.6 shows it again.
                            if (alpha > 0.6f) {
                                activity.sliderText.setVisibility(View.GONE);
                            } else {
                                activity.sliderText.setVisibility(View.VISIBLE);
                            }

                        }

                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        // The release threshold is 60% of (track width minus half the thumb).
                        // Example: track 1000, thumb 200 gives (1000 - 100) * 0.6 = 540. Releasing
                        // at 500 snaps the thumb back; releasing at 600 confirms.
                        if ((event.getRawX() - getSliderMargin()) < ((activity.relativeLayoutSlider.getWidth() - (activity.tvSlide.getWidth() / 2)) * 0.60f)) {
                            resetSlider();
                        } else {
                            // The thumb animates from its current start margin to the far end,
                            // track minus thumb width (800 in the example above).
                            animateSlider(sliderLayoutParams.getMarginStart(), activity.relativeLayoutSlider.getWidth() - activity.tvSlide.getWidth());

                            // The slider is marked confirmed before the click is fired, so the
                            // place-order handler sees a confirmed slider. Any failing check in
                            // that handler calls resetSlider() to undo it.
                            setSliderConfirmed();
                            // The slider reuses the button's click handler, so every place-order
                            // check applies whether the order comes from the button or from the
                            // slider.
                            activity.buttonPlaceOrder.performClick();
                            GAUtils.trackEvent(activity.getGaCategory(), "Checkout ", "Pay Slider Ended ");


                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returns true for every action, so this view gets the whole gesture, including
                // MOVE and UP events.
                return true;
            }
        });

        try {
            // A value of 1 shows the swipe slider and hides the button. Any other value, or a
            // failure reading user data, leaves the button flow in place.
            int isSliderEnable = Data.userData.getCheckoutSliderEnabled();
            if (isSliderEnable == 1) {
                activity.rlSliderContainer.setVisibility(View.VISIBLE);
                activity.buttonPlaceOrder.setVisibility(View.GONE);
            } else {
                activity.buttonPlaceOrder.setVisibility(View.VISIBLE);
                activity.rlSliderContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The slider always starts reset, whichever control is shown.
        resetSlider();
        updateMinOrderLabel(false);
        return rootView;
    }

}
