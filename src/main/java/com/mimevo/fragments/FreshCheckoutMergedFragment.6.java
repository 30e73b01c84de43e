package com.mimevo.fragments;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.analytics.ecommerce.Product;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.analytics.GAUtils;
import com.mimevo.dialogs.CheckoutPriceMismatchDialog;
import com.mimevo.enums.IciciPaymentOrderStatus;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Tax;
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
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.adapters.PromoCouponsRecyclerAdapter;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;
import production.movex.customer.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class FreshCheckoutMergedFragment extends Fragment implements DeliverySlotsAdapter.Callback, FreshCartItemsAdapter.Callback,
		PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

	private FreshActivity activity;

    private TextView amountText, payableText, cartTotalUndiscountView, deliveryTimeText;
    private RelativeLayout contentLayout;

	private LinearLayout addressLayout, cartExpansionLayout;
	private ImageView arrowImage, locationIcon, cartArrowIcon;

    private RelativeLayout cartTopLayout,addressContainer;

    private boolean isLoading;

    private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();
    private NonScrollListView chargesListView;
    private Tax deliveryTax;
    private CheckoutChargesAdapter chargesAdapter;

    private FreshCartItemsAdapter cartItemsAdapter;
    private DeliverySlotsAdapter deliverySlotsAdapter;
    private PromoCouponsRecyclerAdapter promoCouponsAdapter;
    private RecyclerView cartRecyclerView, promoCouponsRecyclerView;
    private EditText editTextVpa;

    private List<Product> analyticsProducts = new ArrayList<>();

    /**
     * A coupon with id -1 stands for no coupon. Restoring it clears the selection, because
     * placeOrder sends coupon fields only for ids above -1.
     */
    private PromoCoupon promoCoupon = new CouponInfo(-1, "");
    private SubscriptionData.Subscription subscription = null;
    private int deliveryType;

    private int checkoutCode;

    private List<UserCheckoutResponse.VehiclesList> vehiclesList;

    /**
     * -1 means no address has been chosen yet.
     */
    private int selectedAddressIndex = -1;

    // Track Wallet Balance API
    private ApiFetchWalletBalance walletBalanceApi = null;

    HashMap<String, Object> extraParams = new HashMap<>();

    ArrayList<HashMap<String, Object>> analyticsItems = new ArrayList<>();

    private boolean cartChanged;

    private HashMap<String, String> lastRequestParams;

    private IciciPaymentOrderStatus iciciOrderStatus;

    private CheckoutPriceMismatchDialog priceMismatchDialog;

    private DecimalFormat decimalFormat = new DecimalFormat("#");

    // Re-checks the ICICI payment status and schedules itself again
    private Runnable iciciStatusPollRunnable = new Runnable() {
        @Override
        public void run() {
            fetchIciciPaymentStatus();
            activity.getHandler().postDelayed(this, pollIntervalMs);
        }
    };

	/**
	 * This builds and sends the place-order request, then routes the response to payment, order
	 * completion, or the matching error dialog. When offline, or on any exception while building
	 * the request, the slider is reset and nothing is sent.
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
				// Slot times exist only for slot-based stores; menus and delivery carts have no
				// slot.
				if (!isMenusOrDeliveryOpen()) {
					extraParams.put("Start Time", activity.getSlotSelected().getStartTime() + "");
					extraParams.put("End Time", activity.getSlotSelected().getEndTime() + "");
				}
				extraParams.put("City", Data.userData.getCity());

				final HashMap<String, String> params = new HashMap<>();
				params.put("access_token", Data.userData.accessToken);

				params.put("latitude", String.valueOf(Data.latitude));
				params.put("longitude", String.valueOf(Data.longitude));


				params.put("menu_latitude", String.valueOf(activity.getMenuLatLng().latitude));
				params.put("menu_longitude", String.valueOf(activity.getMenuLatLng().longitude));

				params.put("delivery_latitude", String.valueOf(activity.getDeliveryLatLng().latitude));
				params.put("delivery_longitude", String.valueOf(activity.getDeliveryLatLng().longitude));
				// vehicle_type is sent only when vehicles were returned, an address has been
				// picked (index not -1), and the checkout code is not 2217. The checkout code
				// itself is the value sent.
				if(vehiclesList != null && !vehiclesList.isEmpty() && selectedAddressIndex!=-1 && checkoutCode!=2217) {
					params.put("vehicle_type", String.valueOf(checkoutCode));
				}

                // UPI through Razorpay is sent to the server as the plain Razorpay payment mode.
                // The VPA is attached only for ICICI UPI, trimmed of surrounding spaces.
                if (activity.getPaymentOption().getOrdinal() == PaymentOption.UPI_RAZOR_PAY.getOrdinal()){
                    params.put("payment_mode", String.valueOf(PaymentOption.RAZOR_PAY.getOrdinal()));
                }else{
					params.put("payment_mode", String.valueOf(activity.getPaymentOption().getOrdinal()));
                    if(activity.getPaymentOption().getOrdinal() == PaymentOption.ICICI_UPI.getOrdinal()){
                        params.put("vpa", editTextVpa.getText().toString().trim());
                    }
                }


                if(!isMenusOrDeliveryOpen()) {
                    params.put("delivery_slot_id", String.valueOf(activity.getSlotSelected().getDeliverySlotId()));
                }


                params.put("delivery_address", String.valueOf(activity.getSelectedAddress()));


				// The address id and type are sent only for a saved address, where the id is above
				// 0.
				if(activity.getSelectedAddressId() > 0){
					params.put("delivery_address_id", String.valueOf(activity.getSelectedAddressId()));
					params.put("delivery_address_type", String.valueOf(activity.getSelectedAddressType()));
				}
				params.put("delivery_notes", String.valueOf(activity.getDeliveryNotes()));
				params.put("client_id", Config.getClientId(activity));


				// Menus and delivery carts are serialized by category, while other stores send
				// order items.
				if (isMenusOrDeliveryOpen()) {
					params.put("cart", buildCategoryItemsJson());
				} else {
					params.put("cart", buildOrderItemsJson());
				}

				if (activity.getPaymentOption().getOrdinal() == PaymentOption.STRIPE_CARDS.getOrdinal()){
					// A stored value of "0" means no card is saved, so card_id is omitted and the
					// server picks the card.
					String cardId = Prefs.with(activity).getString("selected_stripe_card", "0");
					if(!cardId.equalsIgnoreCase("0")) {
						params.put("card_id", cardId);
					}

				}

                // Paystack reads the same saved-card key as Stripe.
                if (activity.getPaymentOption().getOrdinal() == PaymentOption.PAY_STACK_CARD.getOrdinal()){
					String cardId = Prefs.with(activity).getString("selected_stripe_card", "0");
					if(!cardId.equalsIgnoreCase("0")) {
						params.put("card_id", cardId);
					}

                }

				// Coupon fields are sent only for a real selection; an id of -1 means none.
				// CouponInfo goes as account_id and PromotionInfo as order_offer_id.
				if (activity.getSelectedPromoCoupon() != null && activity.getSelectedPromoCoupon().getId() > -1) {
					if (activity.getSelectedPromoCoupon() instanceof CouponInfo) {
						params.put("account_id", String.valueOf(activity.getSelectedPromoCoupon().getId()));
					} else if (activity.getSelectedPromoCoupon() instanceof PromotionInfo) {
						params.put("order_offer_id", String.valueOf(activity.getSelectedPromoCoupon().getId()));
					}
					if (activity.getSelectedPromoCoupon().hasReferralCode()) {
						params.put("refferal_code", activity.getSelectedPromoCoupon().getReferralCode());
					}
					params.put("master_coupon", String.valueOf(activity.getSelectedPromoCoupon().getMasterCoupon()));

					GAUtils.event(activity.getGaCategory(), "Checkout Offer Selected ", activity.getSelectedPromoCoupon().getTitle());
				}


				// This catch covers a null selected coupon, so that analytics never stops the
				// order.
				try {
					extraParams.put("Coupons Used", activity.getSelectedPromoCoupon().getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}


				if (deliveryType == 2) {
					params.put("is_early_bird_discount", activity.isEarlyBirdDiscountApplied() ? "1" : "0");

					params.put("store_id", "2");
					// group_id is taken from the first sub-item of the first category. If either
					// list is empty this throws, and the outer catch resets the slider without
					// sending anything.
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
					params.put("restaurant_id", String.valueOf(activity.getVendorOpened().getRestaurantId()));
				}

				if(subscription != null){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("subscription_id", subscription.getId());
					params.put("subscription_info", jsonObject.toString());

				}


				// This is a copy of the params without the access token, made so the token never
				// reaches the log.
				HashMap<String, String> loggedParams = new HashMap<>(params);
				loggedParams.remove("access_token");
				Log.i(logTag, "getAllProducts params=" + loggedParams.toString());

				if (activity.getSlotSelected() != null) {
					GAUtils.event(activity.getGaCategory(), "Checkout Delivery Slot Selected ",
							activity.getSlotSelected().getDayName() + " " + activity.getSlotSelected().getSlotName());
				}
				GAUtils.event(activity.getGaCategory(), "Checkout Wallet Selected ", String.valueOf(activity.getPaymentOption()));
				if (!TextUtils.isEmpty(activity.getDeliveryNotes())) {
					GAUtils.event(activity.getGaCategory(), "Checkout ", "Notes Added ");
				}

				if (deliveryType == 1) {
					params.put("vendor_id", String.valueOf(activity.getVendorId()));
				}

				if (isMenusOrDeliveryOpen()) {
					// App type 4 uses its own reorder key and every other type uses the delivery
					// key. A value of -1 means there is no previous order to reference.
					int previousOrderId = Prefs.with(activity)
							.getInt(activity.getAppType() == 4 ? "cart_status_reorder_id" : "cart_status_reorder_id_customer_delivery", -1);
					if (previousOrderId != -1) {
						params.put("prev_order_id", String.valueOf(previousOrderId));
					}
				}

				Callback<PlaceOrderResponse> callback = new Callback<PlaceOrderResponse>() {
					@Override
					public void success(final PlaceOrderResponse placeOrderResponse, Response response) {

						String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
						Log.i(logTag, "getAllProducts response = " + responseStr);

						// This controls whether the slider is reset 200 ms after the response. The
						// Razorpay path and the direct order-placed path set it to false because
						// they take over the slider themselves. The gateway, ICICI, error and
						// exception paths leave it true.
						boolean isPayNow = true;
						try {
							JSONObject jObj = new JSONObject(responseStr);
							String message = JSONParser.getServerMessage(jObj);
							if (SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
							} else {

								int flag = jObj.getInt("flag");
								if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {


									// Order matters here: a generic payment object wins over a
									// Razorpay object, which wins over ICICI UPI. Only when none
									// of these is present is the order treated as placed.
									if(jObj.has("payment_object")){
                                        activity.setPlaceOrderResponse(placeOrderResponse);
										final ProgressDialog progress = DialogPopup.createLoadingDialog(activity,
												activity.getString(R.string.loading));

										// Payment starts 3000 ms after the response. The loading
										// dialog shown in the meantime is dismissed right before
										// the gateway opens.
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
                                        activity.startRazorPayPayment(jObj.getJSONObject("razorpay_payment_object"), isLoading);
                                        isPayNow = false;
                                    }
                                    else if (Integer.parseInt(placeOrderResponse.getPaymentMode()) == PaymentOption.ICICI_UPI.getOrdinal()
                                            && placeOrderResponse.getIciciUpi() != null) {
                                        activity.setPlaceOrderResponse(placeOrderResponse);
                                        startIciciUpiPayment(placeOrderResponse.getIciciUpi(), String.valueOf(placeOrderResponse.getOrderId()));
                                    }
                                    else {
                                        // Request params are kept only when the order is placed
                                        // without an external payment step.
                                        lastRequestParams = params;
                                        onOrderPlaced(placeOrderResponse);
                                        isPayNow = false;
                                    }
                                } else if (ApiResponseFlags.MEALS_PRICE_MISMATCH.getOrdinal() == flag) {

									// On a price mismatch the checkout is reloaded with the flag
									// set to true rather than showing the server message.
									loadCheckout(subscription, true);
								} else if (ApiResponseFlags.USER_IN_DEBT.getOrdinal() == flag) {
									String message_ = jObj.optString("message", "");
									double userDebt = jObj.optDouble("user_debt", 0d);

									Log.e("USER_IN_DEBT message", "=" + message_);
									new UserDebtDialog(activity, Data.userData, new UserDebtDialog.Callback() {
										@Override
										public void userDebtCleared(double amountPayable) {
											activity.setPaymentOption(getSelectedPaymentOption());
											updatePaymentOptionsUi();
											activity.refreshPaymentViews();
										}
									}).showUserDebtDialog(userDebt, message_);

								} else if (ApiResponseFlags.INSUFFICIENT_BALANCE.getOrdinal() == flag) {

									DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											fetchWalletBalance();
										}
									});

								} else if (ApiResponseFlags.INVALID_DELIVERY_SLOT.getOrdinal() == flag) {

									DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											loadCheckout(subscription, false);
										}
									});

								} else {
									// A valid_stock_count of -1 means the field is absent. Any
									// value of 0 or more sends the user back through the fragment
									// stack and refreshes the cart.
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
													activity.getSupportFragmentManager().m(targetFragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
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

										// For menus or delivery carts, an out-of-range response
										// opens the change-cart dialog instead of a plain alert.
										if(isMenusOrDeliveryOpen() && outOfRange == 1){
											showChangeCartDialog(message);
										} else {

											DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// empty_cart takes precedence over is_empty, which
													// takes precedence over redirect.
													if (emptyCart == 1) {
														updateSliderState(true);
													} else if (isMenusOrDeliveryOpen() && ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag
															&& isEmpty == 1) {

														activity.clearCart(activity.getAppType());

														if(activity.getMenuProductsResponse() != null) {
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
							showRetryErrorDialog(DialogErrorType.SERVER_ERROR, 1);
						}
						// The loading dialog is dismissed on every success path, including after
						// an exception while parsing.
						DialogPopup.dismissLoadingDialog();
						if (isPayNow) {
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
						resetSlider();
						Log.e(logTag, "paytmAuthenticateRecharge error " + error.toString());
						DialogPopup.dismissLoadingDialog();
						showRetryErrorDialog(DialogErrorType.CONNECTION_LOST, 1);
					}
				};


				// Default params are added last, after all order fields, just before the request
				// goes out.
				new HomeUtil().putDefaultParams(params);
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
		// The button is re-enabled as soon as the request is sent, before any response arrives,
		// and also on the offline and exception paths.
		activity.buttonPlaceOrder.setEnabled(true);
    }
	/**
	 * This handles the result reported after an external payment. Completion finishes the order
	 * and confirms the slider; failure shows the message and resets the slider. Other flags are
	 * ignored.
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
	 * This restores the no-coupon placeholder, then recomputes wallet discount before the price
	 * breakup so totals reflect the removal.
	 */
	public void onOfferRemoved(){
        activity.setSelectedPromoCoupon(promoCoupon);
		loadWalletDiscount();
        renderPriceBreakup();
        promoCouponsAdapter.notifyDataSetChanged();
        Utils.showToast(activity, activity.getString(R.string.offer_removed_alert));
    }
	/**
	 * The address counts as missing when either the type is empty or the id is not positive.
	 */
	public boolean isDeliveryAddressMissing(){
		return (TextUtils.isEmpty(activity.getSelectedAddressType()) || activity.getSelectedAddressId() <= 0);
	}

}
