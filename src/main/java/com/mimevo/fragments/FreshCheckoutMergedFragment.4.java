package com.mimevo.fragments;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.jugnoo.pay.activities.MainActivity;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.commoncalls.ApiCancelOrder;
import com.mimevo.dialogs.CheckoutPriceMismatchDialog;
import com.mimevo.dialogs.CheckoutRequestPaymentDialog;
import com.mimevo.enums.IciciPaymentOrderStatus;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.DeliverySlot;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.common.IciciPaymentRequestStatus;
import com.mimevo.retrofit.model.menus.Charges;
import com.mimevo.retrofit.model.menus.CustomizeItemSelected;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.ItemSelected;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.adapters.PromoCouponsRecyclerAdapter;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;
import production.movex.customer.R;

import retrofit.Callback;

public class FreshCheckoutMergedFragment extends Fragment implements DeliverySlotsAdapter.Callback,
		FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

	private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
	private RecyclerView couponRecycler;
	private TextView noOffersView;
	private PromoCouponsRecyclerAdapter promoCouponsAdapter;
	private double subtotal = 0, couponDiscount = 0;
	private PromoCoupon promoCoupon = new CouponInfo(-1, "");
	private SubscriptionData.Subscription subscription = null;
	private LinearLayout layoutRemarks;
	private EditText deliveryInstructionsEdit;
	private ArrayList<Item> items = new ArrayList<>();
	private View rootView;
	private FreshActivity activity;
	private OrderCompletDialog orderCompleteDialog;
	private int deliveryType;
	private boolean autoApplyCoupon;
	private FreshCartItemsAdapter cartItemsAdapter;
	private MenusCartItemsAdapter menusCartAdapter;
	private DecimalFormat amountFormat = new DecimalFormat("#");
	private TextView cartItemsCountText, payableText;
	private TextView cashbackText;
	private CardView cardViewSummary, becomeStarCard;
	private LinearLayout deliveryFromLayout;
	private TextView deliveryNameText, deliveryAddressText;
	private CheckoutChargesAdapter chargesAdapter;
	private ArrayList<Tax> taxes;
	private ArrayList<Tax> discountTaxes;
	private Tax deliveryTax, totalTax;
	double cartTotal;
	private int cartItemCount;
	private TextView minOrderLabel;
	private LinearLayout minOrderLayout;
	private TextView minOrderLabel2;
	private ApiCancelOrder apiCancelOrder;
	private Callback<IciciPaymentRequestStatus> iciciStatusCallback;
	private CheckoutPriceMismatchDialog priceMismatchDialog;

	public ArrayList<SubItem> subItems;
	private View dividerView;
	private long pollIntervalMs = 30000L;
	/**
	 * Reschedules itself after each fetch, so polling continues until the runnable is removed from
	 * the activity's handler.
	 */
	private Runnable statusPollRunnable = new Runnable() {
		@Override
		public void run() {
			fetchIciciPaymentStatus();
			activity.getHandler().postDelayed(this, pollIntervalMs);
		}
	};
	private RelativeLayout cartTopLayout;
	private RelativeLayout.LayoutParams sliderLayoutParams;
	private double discountAmount = 0;
	private void updateMinOrderLabel(boolean textChanged){
		// The second label shows only when the activity is expanded, the text changed and the app
		// type is 8.
		if(activity.isExpandedState() && textChanged && activity.getAppType() == 8){
			minOrderLabel2.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.labelOrMinOrder).setVisibility(View.VISIBLE);
		}else {
			minOrderLabel2.setVisibility(View.GONE);
			rootView.findViewById(R.id.labelOrMinOrder).setVisibility(View.GONE);
		}
	}
	/**
	 * Adds the checkout response's discount for the current subtotal to the coupon discount;
	 * without a response only the coupon discount counts.
	 */
	private double getTotalDiscount() {
		if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getDiscountInfo() != null) {
			return couponDiscount + activity.getUserCheckoutResponse().getDiscountInfo().getDiscount(subtotal);
		}
		return couponDiscount;
	}

	private double getAmountToPay2() {
		// Never below zero, e.g. a grand total of 80 with a discount of 100 gives 0.
		double amountToPay = getGrandTotal() - getTotalDiscount();
		return amountToPay < 0 ? 0 : amountToPay;
	}

	/**
	 * Savings per line are (old price - price) * quantity, e.g. old 50, price 40, quantity 3 gives
	 * 30; lines without an old price are skipped, and a parse failure stops the sum at what was
	 * added so far.
	 */
	private double getTotalSavings() {
		double totalSavings = 0 ;
		try {
			for(SubItem subItem : subItems){
				if(!TextUtils.isEmpty(subItem.getOldPrice())){
					totalSavings = totalSavings + (Double.parseDouble(subItem.getOldPrice()) - subItem.getPrice()) * subItem.getQuantity();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		return totalSavings;
	}

	/**
	 * While payment is in progress the charges summed into discountAmount by renderPriceBreakup
	 * are used, so that method must run first for the total to be current.
	 */
	private double getGrandTotal(){
		return isPaymentInProgress() ? getTotalAmount(true) + discountAmount + getCouponDeduction()
				: getTotalAmount(true) + computePayableAmount() + getCouponDeduction();
	}

	private double getCouponDeduction(){
		if (activity.getUserCheckoutResponse() != null) {
			return activity.getUserCheckoutResponse().getTaxesTotal(subtotal, getTotalDiscount());
		}
		return 0.0;
	}

	private void updatePriceAndMinOrder() {

		try {
			// Payment in progress reads the menus cart summary; otherwise the regular cart
			// summary.
			Pair<Double, Integer> priceAndItemCount = isPaymentInProgress() ? activity.getMenusCartSummary() : activity.getCartSummary();
			// The subtotal must be set before the price breakup, since discounts and taxes are
			// computed from it.
			subtotal = priceAndItemCount.first;
			updateCartSummary(priceAndItemCount);
			renderPriceBreakup();

			if(isPaymentInProgress() && activity.getVendor()!=null){
				if (activity.getVendor().getMinimumOrderAmount() - subtotal > 0) {
					String minOrderLabelText = activity.getString(R.string.min_order_checkout, Utils.getMoneyDecimalFormat().format(activity.getVendor().getMinimumOrderAmount()));
					minOrderLabel.setText(minOrderLabelText);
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
				// The shortfall here is measured against the previous vendor's minimum, while the
				// label shows the current vendor's minimum.
				if (activity.getPreviousVendor().getMinimumOrderAmount() - subtotal > 0) {
					String minOrderLabelText = activity.getString(R.string.min_order_checkout, Utils.getMoneyDecimalFormat().format(activity.getVendor().getMinimumOrderAmount()));
					minOrderLabel.setText(minOrderLabelText);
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
				// Other app types have no minimum order rule here and are always marked satisfied.
				activity.setMinOrderSatisfied(true);
				minOrderLabel.setVisibility(View.GONE);
				minOrderLayout.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openWalletRecharge(PaymentOption paymentOption) {

		try {
			Intent paymentIntent = new Intent(activity, PaymentActivity.class);
			paymentIntent.putExtra("wallet_type", paymentOption.getOrdinal());
			if (paymentOption == PaymentOption.PAYTM) {
				paymentIntent.putExtra("paymentActivityPath", Data.userData.getPaytmEnabled() == 1
						? PaymentActivityPath.WALLET_ADD_MONEY.getOrdinal() : PaymentActivityPath.ADD_WALLET.getOrdinal());
				// The recharge value is the shortfall rounded up and printed with no decimals,
				// e.g. amount 120.3 and balance 100 give 21.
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
				// This option opens a different activity, and the wallet_type extra stays on the
				// intent.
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
	 * Brings the local sub-items in line with the server's cart and flags the cart as changed at
	 * checkout when they differ.
	 */
	private void syncCartWithResponse(UserCheckoutResponse userCheckoutResponse) {
		boolean showSnackbar = false;
		if(userCheckoutResponse.getCartItems()!=null) {
			for (int i = 0 ; i < subItems.size() ; i++) {
				SubItem subItem = subItems.get(i);
				// Looks the item up by a CartItem built from the sub-item id, so the match depends
				// on how CartItem defines equality.
				int position = userCheckoutResponse.getCartItems().indexOf(userCheckoutResponse.new CartItem(subItem.getSubItemId()));
				if (position > -1) {
					// The matched entry is removed from the response list, so a duplicate sub-item
					// id in the cart cannot match the same response entry twice.
					UserCheckoutResponse.CartItem cartItem = userCheckoutResponse.getCartItems().remove(position);
					// A negative status or a non-positive quantity drops the item from the cart
					// rather than updating it.
					if (cartItem.getStatus() < 0 || cartItem.getQuantity() <= 0) {
						// Decrementing i after removal keeps the loop from skipping the element
						// that shifts into this index.
						subItems.remove(i--);
						showSnackbar = true;
					} else {
						// The flag stays true once set; any change in price, quantity, name or
						// unit marks the cart as changed.
						showSnackbar = showSnackbar
								|| !subItem.getPrice().equals(cartItem.getPrice())
								|| !subItem.getQuantity().equals(cartItem.getQuantity())
								|| !subItem.getName().equalsIgnoreCase(cartItem.getName())
								|| !subItem.getUnit().equalsIgnoreCase(cartItem.getUnit());
						subItem.setQuantity(cartItem.getQuantity());
						subItem.setName(cartItem.getName());
						subItem.setUnit(cartItem.getUnit());
						subItem.setPrice(cartItem.getPrice());
					}
				} else {
					// Items absent from the response are dropped and counted as a change.
					subItems.remove(i--);
					showSnackbar = true;
				}
			}
		}


		// The cart is saved and the adapter refreshed only when something changed; the response is
		// handled either way.
		if(showSnackbar) {
			activity.saveSubItemsToCart(subItems);
			cartItemsAdapter.notifyDataSetChanged();
			activity.setCartChangedAtCheckout(true);
		}
		handleCheckoutResponse2(userCheckoutResponse);
	}
	private IciciPaymentOrderStatus iciciOrderStatus;

	private CheckoutRequestPaymentDialog paymentRequestDialog;
	private boolean paymentInProgress;
	private void buildItemsJson(List<Item> items, JSONArray jSubItemArray) {
		for(Item item : items){
			// Only items with at least one selection are sent; each selection becomes its own JSON
			// entry.
			if(item.getItemSelectedList().size() > 0){
				for(ItemSelected itemSelected : item.getItemSelectedList()){
					try {
						JSONObject jSubItem = new JSONObject();

						jSubItem.put("item_id", itemSelected.getRestaurantItemId());
						jSubItem.put("quantity", itemSelected.getQuantity());
						jSubItem.put("key_notes", itemSelected.getNotes());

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

						// The customisations key is added only when the selection has at least one
						// customisation.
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

	private void refreshPromoCoupons() {
		try {
			// Types 2 and 3 read coupons already held in user data; the others load them for a
			// vendor or payment mode.
			if (deliveryType == 2) {
				promoCoupons = Data.userData.getCoupons(ProductType.MEALS, activity, false);
			} else if (deliveryType == 3) {
				promoCoupons = Data.userData.getCoupons(ProductType.GROCERY, activity, false);
			} else if (deliveryType == 4){
				loadPromoCoupons(activity.getVendor().getVendorId(), ProductType.MENUS);
			} else if (deliveryType == 8) {
				loadPromoCoupons(activity.getVendor().getVendorId(), ProductType.DELIVERY_CUSTOMER);
			} else {
				loadPromoCoupons(getDefaultPaymentMode(), ProductType.FRESH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null coupon list hides the remarks layout and skips coupon selection.
		if (promoCoupons != null) {
			if(promoCoupons.size() > 0){
				couponRecycler.setVisibility(View.VISIBLE);
				noOffersView.setVisibility(View.GONE);
			} else{
				couponRecycler.setVisibility(View.GONE);
				noOffersView.setVisibility(View.VISIBLE);
			}
			PromoCoupon coupon = resolveSelectedCoupon();
			// A coupon is auto-applied only when this is enabled both here and in the response, it
			// has a positive discount and is valid, and the current selection still matches the
			// default coupon.
			if (autoApplyCoupon && activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getAutoApplyCoupon() == 1
					&& coupon != null && coupon.getDiscount() > 0
					&& promoCoupon.matches(activity.getSelectedPromoCoupon()) && coupon.getIsValid() == 1) {
				activity.setSelectedPromoCoupon(coupon);
			}
			loadWalletDiscount();
			promoCouponsAdapter.setList(promoCoupons);

			// The toasts run only when no saved coupon was applied and the selection differs from
			// the resolved coupon.
			if (!applySavedCoupon() && coupon != null) {
				if (activity.getSelectedPromoCoupon()!=null && !coupon.matches(activity.getSelectedPromoCoupon())) {
					// Moving from the default coupon to another one reports it as applied; moving
					// back to the default reports removal.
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
			layoutRemarks.setVisibility(View.GONE);
		}
	}
	private void updateDeliveryInfo(String deliveryAddress) {
		if(isPaymentInProgress() && activity.getVendor()!=null) {
			deliveryFromLayout.setVisibility(View.VISIBLE);
			deliveryNameText.setText(activity.getVendor().getName());

			// With no address given, the vendor's own address is shown.
			if (TextUtils.isEmpty(deliveryAddress)) {
				deliveryAddressText.setText(activity.getVendor().getAddress());
			} else {
				deliveryAddressText.setText(deliveryAddress);
			}
		}
		else
			deliveryFromLayout.setVisibility(View.GONE);
	}

	private void handleCheckoutResponse2(UserCheckoutResponse userCheckoutResponse) {
		// The subscription card is considered only when subscriptions are shown, none is active
		// and the response asks for the card.
		if (Data.userData.getShowSubscriptions() == 1 && !Data.userData.isSubscriptionActive() &&
				userCheckoutResponse.getShowSubscriptionCard().intValue() == 1) {
			if(userCheckoutResponse.getSubscriptionInfo() != null && userCheckoutResponse.getSubscriptionInfo().getSubscription()!=null) {
				if(isPaymentInProgress())
					menusCartAdapter.setResults(items, userCheckoutResponse.getSubscriptionInfo(), userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
				else
					cartItemsAdapter.setResults(subItems, userCheckoutResponse.getSubscriptionInfo(), userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
				becomeStarCard.setVisibility(View.GONE);
			} else {
				if(isPaymentInProgress())
					menusCartAdapter.setResults(items, userCheckoutResponse.getSubscriptionInfo(), userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
				else
					cartItemsAdapter.setResults(subItems, null, userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
				becomeStarCard.setVisibility(View.VISIBLE);
			}
		} else {
			becomeStarCard.setVisibility(View.GONE);
		}

	}

	private void selectDeliverySlot(UserCheckoutResponse.DeliveryInfo deliveryInfo) {
		if(deliveryInfo!=null) {
			// Selects the first slot whose id matches, across every delivery day; if none matches,
			// the selection is unchanged.
			for (DeliverySlot slot : activity.getUserCheckoutResponse().getDeliverySlotsInfo().getDeliverySlots()) {
				for (Slot slot1 : slot.getSlots()) {
					if (slot1.getSlotId().equals(deliveryInfo.getSlotId())) {
						activity.setSelectedSlot(slot1);
						return;
					}
				}
			}
		}
	}

	private double getJugnooCashAmount(){
		// Paying in cash while payment is in progress uses no wallet balance; otherwise it uses
		// the smaller of the amount to pay and the balance.
		return isPaymentInProgress() && activity.getPaymentOption() == PaymentOption.CASH ? 0 : Math.min(getAmountToPay2(), Data.userData.getJugnooBalance());
	}

	private void updateCashbackView() {
		if ((deliveryType == 2 || isPaymentInProgress())
				&& Data.userData != null && Data.userData.isSubscriptionActive() && activity.getUserCheckoutResponse() != null
				&& activity.getUserCheckoutResponse().getDiscountInfo() != null) {
			// The base differs by mode: payment in progress uses getTotalAmount(false), otherwise
			// the grand total.
			double totalAmount =  isPaymentInProgress() ? getTotalAmount(false) : getGrandTotal();
			double cashbackAmount = activity.getUserCheckoutResponse().getDiscountInfo().getCashback(totalAmount);
			// Outside payment-in-progress the cashback is taken as the rounding gap, e.g. total
			// 105.6 and cashback 10.3 give round(105.6 - round(95.3)) = round(10.6) = 11.
			cashbackAmount = isPaymentInProgress() ? Math.round(cashbackAmount)
							: Math.round(totalAmount - Math.round(totalAmount - cashbackAmount));

			// The summary card is shown only for a positive rounded cashback.
			if (cashbackAmount > 0) {
				cardViewSummary.setVisibility(View.VISIBLE);
				String cashbackMessage = TextUtils.isEmpty(
						activity.getUserCheckoutResponse().getDiscountInfo().getCashbackMessage()) ? activity.getString(R.string.you_will_receive_cashback_on_order,
						Utils.getDecimalFormat().format(cashbackAmount)) :
						activity.getUserCheckoutResponse().getDiscountInfo().getCashbackMessage().replace("{{{cashback_value}}}",
								activity.getString(R.string.rupees_value_format, Utils.getDecimalFormat().format(cashbackAmount)));

				cashbackText.setText(cashbackMessage);
			} else {
				cardViewSummary.setVisibility(View.GONE);
			}
		} else {
			cardViewSummary.setVisibility(View.GONE);
		}
	}
	private float getCenteredOffset(float f) {
		// Moves a position back by half the slider width, e.g. 300 with width 100 gives 250.
		float centeredOffset = f - getSliderWidth() / 2;
		return centeredOffset;
	}
	private void updateCartSummary(Pair<Double, Integer> priceAndItemCount) {
		// The delivery row is set to the total amount, and the total row briefly holds the
		// subtotal until renderPriceBreakup sets the rounded amount to pay.
		deliveryTax.setValue(getTotalAmount(true));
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
	 * Rebuilds both tax lists from scratch on every call, so no line is carried over between
	 * calls.
	 */
	private void renderPriceBreakup(){
		deliveryInstructionsEdit.setText(activity.getSearchQuery());
		taxes.clear();
		taxes.add(deliveryTax);
		discountTaxes.clear();
		discountTaxes.add(deliveryTax);
		// cartTotal starts from the total discount and each non-delivery charge is subtracted from
		// it.
		cartTotal = 0.0;
		double totalDiscount = getTotalDiscount();
		if (totalDiscount > 0) {
			cartTotal +=totalDiscount;
			taxes.add(new Tax(activity.getString(R.string.discount), totalDiscount));
		}

		if (activity.getUserCheckoutResponse()!=null && activity.getUserCheckoutResponse().getTaxes() != null) {
			for (Tax tax : activity.getUserCheckoutResponse().getTaxes()) {
				Tax tax1 = new Tax(tax.getKey(), tax.calculateValue(subtotal, getTotalDiscount()));
				taxes.add(tax1);
				// Lines whose key contains "delivery charges", in any case, appear in the breakup
				// but are left out of cartTotal and of the discount list.
				if(!tax1.getKey().toLowerCase().contains("delivery charges")){
					cartTotal-=tax1.getValue();
					discountTaxes.add(tax1);
				}
			}
		}
		if(isPaymentInProgress()){
			// Reset before summing so repeated calls do not accumulate; every charge counts here
			// even if it is not shown.
			discountAmount = 0.0;
			for(Charges charges: activity.getVendorMenu().getCharges()){
				Tax tax = new Tax(charges.getText(), (calculateCharge(charges, activity.getVendorMenu().getCharges())));
				// Zero-value charges are listed only when the server forces them to show.
				if(tax.getValue() > 0 || charges.getForceShow() == 1) {
					taxes.add(tax);
					if (!tax.getKey().toLowerCase().contains("delivery charges")) {
						cartTotal -= tax.getValue();
						discountTaxes.add(tax);
					}
				}
				discountAmount += tax.getValue();
			}
		}
		else{
			cartTotal -= computePayableAmount();
			taxes.add(new Tax(activity.getString(R.string.delivery_charges), computePayableAmount()));
		}

		if(getAmountToPay2() > 0){
			if(getJugnooCashAmount() > 0){
				taxes.add(new Tax(activity.getString(R.string.jugnoo_cash, getString(com.razorpay.R.string.app_name)), getJugnooCashAmount()));
			}
		}

		if(isFreshOrder()) {
			double totalSavings = getTotalSavings();
			if (totalSavings > 0) {
				taxes.add(new Tax(activity.getString(R.string.total_savings), totalSavings));
			}
		}

		// The total row is rounded to a whole amount, e.g. 99.5 shows as 100.
		totalTax.setValue((double) Math.round(getAmountToPay()));
		taxes.add(totalTax);
		discountTaxes.add(totalTax);
		if (chargesAdapter != null) {
			chargesAdapter.notifyDataSetChanged();
		}

		// Button text is left unchanged while the order-complete dialog is showing.
		if (orderCompleteDialog == null || orderCompleteDialog.getDialog() == null || !orderCompleteDialog.getDialog().isShowing()) {
			if (getAmountToPay() > 0) {
				activity.buttonPlaceOrder.setText(getString(R.string.pay_format, Utils.formatCurrencyAmount(getAmountToPay(), activity.getUserCheckoutResponse().getCurrencyCode(), activity.getUserCheckoutResponse().getCurrency())));
				activity.tvSlide.setText(getString(R.string.pay_format, Utils.formatCurrencyAmount(getAmountToPay(), activity.getUserCheckoutResponse().getCurrencyCode(), activity.getUserCheckoutResponse().getCurrency())));
			} else {
				// A zero amount to pay shows the place-order label instead of a pay amount.
				activity.buttonPlaceOrder.setText(activity.getResources().getString(R.string.place_order));
				activity.tvSlide.setText(activity.getResources().getString(R.string.place_order));
			}
		}
		updateCashbackView();
	}

	// Acts only when the status differs from the last one received
	private void onIciciPaymentStatusChanged(IciciPaymentOrderStatus status, String message) {
		// The null check lets the first status act even when it matches nothing yet; afterwards a
		// repeated status is ignored, so a poll returning the same result twice does not dismiss,
		// toast or place the order a second time.
		if (iciciOrderStatus == null || status != iciciOrderStatus) {
			switch (status) {
				case FAILURE:
				case EXPIRED:
				case CANCELLED:
					// Terminal failure states stop the polling loop first; without removing the
					// runnable it would keep re-posting itself every pollIntervalMs.
					paymentInProgress = false;
					activity.getHandler().removeCallbacks(statusPollRunnable);
					if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
						paymentRequestDialog.dismiss();
					}
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					Data.resetCheckoutState(activity.getAppType());
					break;
				case SUCCESSFUL:
				case PROCESSED:
				case COMPLETED:
					// Terminal success states also stop polling before the order is handed on, so
					// a later poll cannot repeat the completion step.
					paymentInProgress = false;
					activity.getHandler().removeCallbacks(statusPollRunnable);
					if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
						paymentRequestDialog.dismiss();
					}
					onOrderPlaced(activity.getPlaceOrderResponse());
					Data.resetCheckoutState(activity.getAppType());
					break;
				default:
					break;
			}
		}
		// Recorded after the switch, so the next poll compares against this status whether or not
		// it led to any action.
		iciciOrderStatus = status;
	}
}
