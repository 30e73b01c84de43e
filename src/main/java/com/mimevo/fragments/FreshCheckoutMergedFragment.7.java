package com.mimevo.fragments;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.jugnoo.pay.models.MessageRequest;
import com.jugnoo.pay.models.SendMoneyCallbackResponse;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.analytics.GAUtils;
import com.mimevo.dialogs.CheckoutRequestPaymentDialog;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.OrderCheckoutFailureDialog;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.utils.Utils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class FreshCheckoutMergedFragment extends Fragment implements DeliverySlotsAdapter.Callback, FreshCartItemsAdapter.Callback,
        PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

    private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();

    private FreshActivity activity;

    ArrayList<HashMap<String, Object>> analyticsItems = new ArrayList<>();
    public ArrayList<SubItem> subItems;
    private ArrayList<Item> cartItems = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("#");

    private int deliveryType;

    private RecyclerView cartRecyclerView;
    private RecyclerView slotsRecyclerView;
    private RecyclerView paymentsRecyclerView;
    private NonScrollListView cartListView;
    private NonScrollListView chargesListView;
    private CheckoutChargesAdapter checkoutChargesAdapter;
    private EditText deliveryInstructionsEdit;

    private TextView amountText;
    private TextView payableText;
    private TextView deliveryAddressText;

    private LinearLayout addressLayout;
    private TextView addAddressText;
    private TextView emptySlotsText;

    private RecyclerView vehiclesRecyclerView;
    private TextView chooseVehicleView;
    private LinearLayout vehiclesLayout;
    private List<UserCheckoutResponse.VehiclesList> vehiclesList;
    private int vehicleType;
    private int selectedAddressIndex = -1;

    private RelativeLayout contentLayout;
    private RelativeLayout slotsLayout;

    private TextView cartItemsCountText;
    private RelativeLayout checkoutAmount;
    private RelativeLayout cartLayout;
    private ImageView cartArrowIcon;
    private ImageView addressArrowIcon;
    private ImageView slotArrowIcon;
    private ImageView paymentIcon;
    private ImageView promoIcon;
    private ImageView walletIcon;
    private LinearLayout cartInnerLayout;

    private LinearLayout layoutWallet;

    private boolean paymentRequested;
    private boolean slotSelected;
    private HashMap<String, String> paymentParams;
    private CheckoutRequestPaymentDialog checkoutRequestPaymentDialog;

    private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
    private double subtotal = 0.0;
    private boolean cartModified = false;
    private int pendingSlotId = -1;
    private SubscriptionData.Subscription subscription = null;
    private FreshCartItemsAdapter cartItemsAdapter;
    private MenusCartItemsAdapter menusCartAdapter;
    private DeliverySlotsAdapter deliverySlotsAdapter;
    private boolean autoApplyCoupon;
    public void sendPaymentMessage(MessageRequest messageRequest) {

        try {

            if (MyApplication.getInstance().isOnline()) {
                DialogPopup.showLoadingDialog(activity, "");
                HashMap<String, String> params = new HashMap<>();
                    // Both ids come from the place-order response held by the activity, so this
                    // must only run after an order was placed; a missing response throws and is
                    // swallowed by the outer catch without any dialog.
                    params.put("order_id", String.valueOf(activity.getPlaceOrderResponse().getOrderId()));
                    params.put("pay_order_id", String.valueOf(activity.getPlaceOrderResponse().getPaymentData().getOrderId()));
                params.put("access_token", Data.userData.accessToken);
                params.put("client_id", Prefs.with(activity).getString("last_opened_client_id", Config.getDefaultClientId()));

                if (messageRequest != null) {
                    // The message is sent only when a request object is supplied; a null request
                    // still reports the payment callback, just without a message field.
                    params.put("message", messageRequest.toString());
                }
                Callback<SendMoneyCallbackResponse> callback = new Callback<SendMoneyCallbackResponse>() {
                    @Override
                    public void success(SendMoneyCallbackResponse sendMoneyCallbackResponse, Response response1) {

                        DialogPopup.dismissLoadingDialog();
                        try {

                            int flag = sendMoneyCallbackResponse.getFlag();
                            // Only ACTION_COMPLETE finishes the order; ACTION_FAILED offers a
                            // retry that places the order again, and any other flag or a parsing
                            // exception shows a server error that carries the same message
                            // request.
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

                // Default params are merged last, after all call-specific fields, just before the
                // request is dispatched.
                new HomeUtil().putDefaultParams(params);
                // The payment callback goes to the menus service while a menus cart is active and
                // to the fresh service otherwise; both receive the same params, so a new field
                // must be added before this branch.
                if (isPaymentInProgress()) {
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
     * Called by the menus cart adapter. The price is recalculated before the row is removed, so
     * the totals reflect the new quantity even when that quantity is zero.
     */
    @Override
    public void onCartItemRemoved(int position, int quantity) {

        deliveryInstructionsEdit.clearFocus();
        cartModified = true;
        updatePriceAndMinOrder();

        // A row is dropped from the list only when its quantity reaches zero; any other quantity
        // keeps the row and only changes the totals.
        if (quantity == 0) {
            cartItems.remove(position);
            refreshCartState();
        }

        // Promos and subscriptions are re-evaluated only while the cart still has items; an
        // emptied cart skips them.
        if (cartItems.size() > 0) {
            if (!handleSubscriptionIfAny()) {
                applyPromoIfAny();
            }
        }
    }

    /**
     * Chooses which coordinates fetchCheckout sends as the delivery latitude and longitude: the
     * activity's current position when true, its selected location when false.
     */
    private boolean hasUserData = false;

    public void setUseDeliveryLocation(boolean hasUserData) {
        this.hasUserData = hasUserData;
    }

    /**
     * Clears whichever cart is active. Quantities are zeroed and prices recalculated before the
     * backing list is emptied, so the totals see zero quantities rather than an empty list.
     */
    public void clearCart() {
        if (isPaymentInProgress()) {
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
                // Pushing each zeroed sub-item through addCartItem lets the activity's cart drop
                // it as well, not just this screen's list.
                activity.addCartItem(subItem);
            }
            updatePriceAndMinOrder();
            subItems.clear();
            cartItemsAdapter.notifyDataSetChanged();
            refreshCartState();
        }
    }

    /**
     * Requests checkout data for the current cart and fills the whole screen from the reply. A
     * null referralCode falls back to an applied promo code, if the applied coupon is one.
     */
    public void fetchCheckout(final SubscriptionData.Subscription subscription,
                              final boolean isReschedule, String referralCode) {
        try {
            if (MyApplication.getInstance().isOnline()) {

                boolean showLoader = false;
                // The loader is shown only when no dialog is already up, and finalShowLoader
                // records that, so the callbacks dismiss only a loader this call opened.
                if (!DialogPopup.isDialogShowing()) {
                    DialogPopup.showLoadingDialog(activity, activity.getResources().getString(production.movex.customer.R.string.loading));
                    showLoader = true;
                }

                final HashMap<String, String> params = new HashMap<>();
                params.put("access_token", Data.userData.accessToken);
                if (hasUserData) {
                    params.put("latitude", String.valueOf(activity.getCurrentLatLng2().latitude));
                    params.put("longitude", String.valueOf(activity.getCurrentLatLng2().longitude));
                } else {
                    params.put("latitude", String.valueOf(activity.getLocation().latitude));
                    params.put("longitude", String.valueOf(activity.getLocation().longitude));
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
                if (vehiclesList != null && !vehiclesList.isEmpty() && selectedAddressIndex != -1) {
                    if (vehicleType != 2217) {
                        params.put("vehicle_type", "" + vehicleType);
                    }
                }

                // The cart payload is built from the menus items or the fresh sub-items, matching
                // the API service chosen further down.
                if (isPaymentInProgress()) {
                    params.put("cart", buildCategoryItemsJson());
                } else {
                    params.put("cart", buildOrderItemsJson());
                }

                // Order amount is formatted with the shared money format and uses
                // getTotalAmount(false).
                params.put("order_amount", Utils.getMoneyDecimalFormat().format(getTotalAmount(false)));

                // deliveryType 2 sends a fixed store id and the group id of the first product
                // category, so the products response must have at least one category.
                if (deliveryType == 2) {
                    params.put("store_id", "2");
                    params.put("group_id",
                            "" + activity.getProductsResponse().getCategories().get(0).getGroupId());
                } else if (isPaymentInProgress()) {
                    params.put("restaurant_id", String.valueOf(activity.getVendor().getRestaurantId()));
                    params.put("restaurant_data", new Gson().toJson(activity.getVendor(), MenusResponse.Vendor.class));
                }

                params.put("integrated", "1");
                params.put("client_id", Config.getLastOpenedClientId(activity));

                if (pendingSlotId != -1) {
                    params.put("user_selected_slot", String.valueOf(pendingSlotId));
                }
                // The null check uses the parameter, but the id is read from the field; both must
                // point to the same subscription or this throws and the whole fetch is silently
                // dropped.
                if (subscription != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("subscription_id", this.subscription.getId());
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

                        // The raw body is parsed again as JSON to read the flag and the redirect,
                        // empty_cart and out_of_range fields, which the typed response does not
                        // expose here.
                        String jsonString = new String(((TypedByteArray) response.getBody()).getBytes());
                        try {
                            JSONObject jObj = new JSONObject(jsonString);
                            String message = JSONParser.getServerMessage(jObj);


                            if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
                                int flag = jObj.getInt("flag");
                                if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                                    // The token and reference are stored before the city check, so
                                    // they are updated even when the user is then asked to switch
                                    // cities.
                                    checkoutToken = userCheckoutResponse.getCheckoutToken();
                                    checkoutReference = userCheckoutResponse.getCheckoutReference();

                                    setupCartAdapter(userCheckoutResponse);
                                    setupChargesAdapter(userCheckoutResponse.getCheckoutToken(), userCheckoutResponse.getCheckoutReference());

                                    // The screen is filled only when no city switch is needed:
                                    // delivery type other than 1, no city in the reply, or
                                    // changeCityIfNeeded returning false. Yes reloads checkout; No
                                    // pops back to the fresh or checkout fragment.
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

                                        activity.setUserCheckoutResponse(userCheckoutResponse);

                                        // A star subscription that comes back without an id was
                                        // not added, and the user is told so with a toast.
                                        if (activity.getUserCheckoutResponse() != null
                                                && activity.getUserCheckoutResponse().getStarSubscriptionData() != null
                                                && activity.getUserCheckoutResponse().getStarSubscriptionData().getSubscriptionId() == null) {
                                            Utils.showToast(activity, activity.getString(production.movex.customer.R.string.star_could_not_be_added, getString(com.razorpay.R.string.app_name)));
                                        }

                                        setupBecomeStar();

                                        if (isPaymentInProgress()) {
                                            handleCheckoutResponse2(userCheckoutResponse);
                                            if (userCheckoutResponse.getRestaurantInfo() != null) {
                                                activity.getVendorMenu().setRestaurantInfo(userCheckoutResponse.getRestaurantInfo());
                                            }
                                        } else {
                                            syncCartWithResponse(userCheckoutResponse);
                                        }

                                        activity.buttonPlaceOrder.setText(getActivity().getResources().getString(production.movex.customer.R.string.place_order));
                                        Log.d(logTag, "" + userCheckoutResponse.getCheckoutData().getLastAddress());
                                        handleCheckoutResponse(userCheckoutResponse);
                                        selectDeliverySlot(userCheckoutResponse.getDeliveryInfo());
                                        updateDeliverySlots();
                                        updateAddressView();
                                        updateMinOrderLabel(userCheckoutResponse.getMinOrderFlag() == 1);

                                        if (isPaymentInProgress()) {
                                            if (userCheckoutResponse.getDeliveryInfoMessage() != null && !TextUtils.isEmpty(userCheckoutResponse.getDeliveryInfoMessage().getMessage())) {
                                                updateDeliveryInfo(userCheckoutResponse.getDeliveryInfoMessage().getMessage());
                                            }
                                        }

                                        // Each delivery type keeps its own coupon list: the list
                                        // is created if null, cleared, then refilled with
                                        // promotions followed by coupons, so stale coupons from
                                        // earlier calls never remain.
                                        if (deliveryType == 2) {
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

                                            boolean isPending = userCheckoutResponse.getPendingInfo() != null && userCheckoutResponse.getPendingInfo().isPending();
                                            // Reacts only when the pending state changes. The
                                            // alert is skipped on reschedule, but the pending
                                            // refresh and loading flag are still set.
                                            if (isPending != activity.isPaymentPending()) {
                                                if (!isReschedule) {
                                                    DialogPopup.alertPopup(activity, "", userCheckoutResponse.getPendingMessage(isPending));
                                                }
                                                activity.setPendingRefresh(isPending);
                                                activity.setLoadingFlag(true);
                                            }

                                            if (isReschedule) {
                                                showPriceMismatchDialog();
                                            }
                                        } else if (deliveryType == 3) {
                                            if (Data.getMeatData().getPromoCoupons() == null) {
                                                Data.getMeatData().setPromoCoupons(new ArrayList<>());
                                            }
                                            Data.getMeatData().getPromoCoupons().clear();
                                            if (userCheckoutResponse.getPromotions() != null) {
                                                Data.getMeatData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
                                            }
                                            if (userCheckoutResponse.getCoupons() != null) {
                                                Data.getMeatData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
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
                                        } else {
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
                                        }

                                        // Coupons must be loaded before prices and payment options
                                        // refresh, since both read the applied coupon.
                                        loadPromoCoupons();
                                        updatePriceAndMinOrder();
                                        updatePaymentOptionsUi();
                                        refreshPaymentOptions();

                                        try {
                                            // After a cart change the coupon is reapplied by its
                                            // index in the freshly loaded list; a coupon no longer
                                            // present gives -1 and any exception is swallowed.
                                            // cartModified is reset either way.
                                            if (cartModified) {
                                                applyCoupon(promoCoupons.indexOf(activity.getPromoCoupon()));
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                        cartModified = false;
                                    }

                                    // A pending place-order response for this app type resumes the
                                    // UPI payment it started once checkout has loaded.
                                    if (Data.getPendingPlaceOrderResponse(activity.getAppType()) != null) {
                                        activity.setPlaceOrderResponse(Data.getPendingPlaceOrderResponse(activity.getAppType()));
                                        startIciciUpiPayment(Data.getPendingPlaceOrderResponse(activity.getAppType()).getIciciUpi(), String.valueOf(Data.getPendingPlaceOrderResponse(activity.getAppType()).getAmount()));
                                    }
                                } else {
                                    resetSlider();
                                    // On failure these flags pick the follow-up: out_of_range in a
                                    // menus cart opens the change-cart dialog; otherwise, after
                                    // the alert, empty_cart updates the slider and redirect backs
                                    // out, once more when the menus fragment is present.
                                    final int redirect = jObj.optInt("redirect", 0);
                                    final int emptyCart = jObj.optInt("empty_cart", 0);
                                    final int outOfRange = jObj.optInt("out_of_range", 0);

                                    if (isPaymentInProgress() && outOfRange == 1) {
                                        showChangeCartDialog(message);
                                    } else {
                                        DialogPopup.alertPopupWithListener(activity, "", message,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (emptyCart == 1) {
                                                            updateSliderState(true);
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
                            showCheckoutErrorDialog(DialogErrorType.SERVER_ERROR, finalReferralCode);
                        }
                        if (finalShowLoader) {
                            DialogPopup.dismissLoadingDialog();
                        }
                        // Runs after success and after a caught exception, so the loader is always
                        // dismissed and the vehicle views are always refreshed from the reply.
                        layoutWallet.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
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
                        showCheckoutErrorDialog(DialogErrorType.CONNECTION_LOST, finalReferralCode);
                    }
                };

                new HomeUtil().putDefaultParams(params);

                if (isPaymentInProgress()) {
                    RestClient.getMenusApiService().userCheckoutData(params, callback);
                } else {
                    RestClient.getFreshApiService().userCheckoutData(params, callback);
                }
            } else {
                showCheckoutErrorDialog(DialogErrorType.NO_NET, referralCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String checkoutToken = "";
    private String checkoutReference = "";

    /**
     * Reloads checkout only when the cart changed while the dialog was open, and turns
     * auto-applying coupons back on.
     */
    @Override
    public void onDialogDismissed() {
        if (cartModified) {
            loadCheckout(subscription, false);
        }
        autoApplyCoupon = true;
    }


    @Override
    public void onCartQuantityChanged(int position, int quantity) {
        deliveryInstructionsEdit.clearFocus();
        cartModified = true;
        updatePriceAndMinOrder();

        if (!handleSubscriptionIfAny()) {
            applyPromoIfAny();
        }
    }

    @Override
    public void onCartItemIncreased(int position, SubItem item) {

        if (!cartModified) {
            GAUtils.event(activity.getGaCategory(), "Checkout ", "Cart Item Modified ");
        }
        activity.addCartItem(item);
        activity.setVendorLoaded(true);
        deliveryInstructionsEdit.clearFocus();
        cartModified = true;
        updatePriceAndMinOrder();
        // For delivery type 2 with refresh-on-change set, the server recalculates the checkout;
        // otherwise promos and subscriptions are recomputed locally.
        if (deliveryType == 2 && activity.getProductsResponse().getCartSettings().getRefreshCheckoutOnChange() == 1) {
            loadCheckout(subscription, false);
        } else {
            if (!handleSubscriptionIfAny()) {
                applyPromoIfAny();
            }
        }
        GAUtils.event(activity.getGaCategory(), "Checkout ", "Cart Item Increased ");
    }

    @Override
    public void onCartItemDecreased(int position, SubItem item) {

        if (!cartModified) {
            GAUtils.event(activity.getGaCategory(), "Checkout ", "Cart Item Modified ");
        }
        deliveryInstructionsEdit.clearFocus();
        activity.setVendorLoaded(true);
        cartModified = true;
        // A sub-item is removed from the list at zero quantity before the activity cart is
        // updated, so position must still point to it here.
        if (item.getSubItemQuantitySelected() == 0) {
            subItems.remove(position);
        }
        activity.addCartItem(item);
        refreshCartState();
        updatePriceAndMinOrder();

        // Re-pricing is skipped once the last item is gone.
        if (subItems.size() > 0) {
            if (deliveryType == 2 && activity.getProductsResponse().getCartSettings().getRefreshCheckoutOnChange() == 1) {
                loadCheckout(subscription, false);
            } else {
                if (!handleSubscriptionIfAny()) {
                    applyPromoIfAny();
                }
            }
        }
        GAUtils.event(activity.getGaCategory(), "Checkout ", "Cart Item Decreased ");
    }

    @Override
    public boolean validateCartItem(int position, SubItem subItem) {
        return activity.canRemoveSubItem(position, subItem);
    }

    @Override
    public void onCartItemClicked(int position, SubItem item) {
        activity.onCartItemClicked();
    }


    public void loadCheckout(final SubscriptionData.Subscription subscription, final boolean isReschedule) {
        fetchCheckout(subscription, isReschedule, null);
    }

    /**
     * Polls the payment status and reschedules itself on the activity handler every pollIntervalMs
     * until it is removed from that handler.
     */
    private Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            fetchIciciPaymentStatus();
            activity.getHandler().postDelayed(this, pollIntervalMs);
        }
    };
}
