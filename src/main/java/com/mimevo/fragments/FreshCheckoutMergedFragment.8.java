package com.mimevo.fragments;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.adapters.VehicleTypeAdapterMenus;
import com.mimevo.analytics.GAUtils;
import com.mimevo.dialogs.CheckoutPriceMismatchDialog;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import java.util.List;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import production.movex.customer.R;

public class FreshCheckoutMergedFragment extends Fragment implements DeliverySlotsAdapter.Callback,
		FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

	private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();
	private FreshActivity activity;
	private LinearLayout vehiclesLayout;
	private TextView chooseVehicleView;
	private RecyclerView vehiclesRecyclerView;
	private RecyclerView cartRecyclerView;
	private ImageView addressTypeIcon;
	private TextView addressNameView;
	private TextView addressText;
	private TextView addAddressText;
	private ImageView deliveryAddressForwardIcon;
	private ImageView iconImageView;

	private VehicleTypeAdapterMenus vehicleTypeAdapter;

	private int deliveryType, cartItemCount;
	private boolean autoApplyCoupon;
	private int checkoutCode;
	private int pendingSlotId = -1;
	private SubscriptionData.Subscription subscription = null;
	private int selectedAddressIndex = -1;
	private boolean hasOrderAddress = false;
	private int vehicleSelectionIndex = 0;


	private ApiFetchWalletBalance walletBalanceApi = null;
	private CheckoutPriceMismatchDialog priceMismatchDialog;
	private List<UserCheckoutResponse.VehiclesList> vehiclesList;
	private FreshCartItemsAdapter cartItemsAdapter;
	private CheckoutChargesAdapter chargesAdapter;
	private RelativeLayout cartTopLayout;
	private RelativeLayout addressContainer;
	private TextView payableText;

	/**
	 * Reposts itself on the activity handler after each status fetch, so polling continues every
	 * pollIntervalMs until this runnable is removed from that handler.
	 */
	private Runnable statusPollRunnable = new Runnable() {
		@Override
		public void run() {
			fetchIciciPaymentStatus();
			activity.getHandler().postDelayed(this, pollIntervalMs);
		}
	};

	public void showPriceMismatchDialog() {
		// One dialog instance is reused. setData rebinds the listener, adapters and current item
		// count on every show, so each display reflects current cart state.
		if (priceMismatchDialog == null) {
			priceMismatchDialog = CheckoutPriceMismatchDialog.newInstance(activity);
		}

		CheckoutPriceMismatchDialog dialog = priceMismatchDialog;
		dialog.setData(new CheckoutPriceMismatchDialog.CheckoutPriceMismatchDialogListener() {
			@Override
			public void onProceed() {
				validatePaymentAndPlaceOrder();
			}

			@Override
			public void onCancel() {
			}
		}, cartItemsAdapter, chargesAdapter, cartItemCount);
		dialog.show();
	}

	public void setVehicleList(List<UserCheckoutResponse.VehiclesList> vehiclesList) {
		this.vehiclesList = vehiclesList;

		// pick the vehicle marked as default, falling back to the first one
		for(int j=0;j<vehiclesList.size();j++){

			if(vehiclesList.get(j).getIsDefault()!=null && vehiclesList.get(j).getIsDefault()==1){
				selectedAddressIndex= j;
				break;
			}
			// Runs on every pass that finds no default, so a list with no default item ends at
			// index 0. A default at a later index still wins because the break follows the
			// assignment.
			selectedAddressIndex = 0;
		}


		if (this.vehiclesList!= null && !this.vehiclesList.isEmpty()) {

			checkoutCode = this.vehiclesList.get(selectedAddressIndex).getType();
			if(vehicleTypeAdapter==null) {
				vehicleTypeAdapter = new VehicleTypeAdapterMenus(activity, this.vehiclesList,
						selectedAddressIndex, new VehicleTypeAdapterMenus.OnItemSelectedListener() {
					@Override
					public void onItemSelected(UserCheckoutResponse.VehiclesList vehicleData, int position) {
						selectedAddressIndex = position;
						checkoutCode = FreshCheckoutMergedFragment.this.vehiclesList.get(selectedAddressIndex).getType();
						loadCheckout(subscription, false);
					}
				});
			}
			// The adapter is attached and the counter is bumped only on the first call that has an
			// order address. Later calls refresh the list on the adapter that is already attached.
			if(hasOrderAddress) {
				if(vehicleSelectionIndex == 0 ){
					vehiclesLayout.setVisibility(View.VISIBLE);
					vehiclesRecyclerView.setVisibility(View.VISIBLE);
					vehiclesRecyclerView.setAdapter(vehicleTypeAdapter);
					vehicleSelectionIndex++;
				}else {
					vehiclesRecyclerView.setVisibility(View.VISIBLE);
					vehicleTypeAdapter.updateList(this.vehiclesList);
				}
			}

			// This runs after the address branch and overrides its visibility. The picker stays
			// visible only when there is more than one vehicle and the vehicle_list_menus flag is
			// true.
			if(this.vehiclesList.size() > 1  && getResources().getBoolean(R.bool.vehicle_list_menus)) {
				vehiclesLayout.setVisibility(View.VISIBLE);
				vehiclesRecyclerView.setVisibility(View.VISIBLE);
				chooseVehicleView.setVisibility(View.VISIBLE);
			}else {
				vehiclesLayout.setVisibility(View.GONE);
				vehiclesRecyclerView.setVisibility(View.GONE);
				chooseVehicleView.setVisibility(View.GONE);
			}
			// Posted so it runs after the RecyclerView has processed the new adapter or list.
			vehiclesRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					vehiclesRecyclerView.r1(selectedAddressIndex);
				}
			});

		}

		else {
			chooseVehicleView.setVisibility(View.GONE);
			vehiclesLayout.setVisibility(View.GONE);
			vehiclesRecyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void clearSubscription() {
		// Cleared before the reload so the new checkout request carries no subscription.
		subscription = null;
		loadCheckout(null, false);
	}

	@Override
	public PromoCoupon getAppliedPromoCoupon() {

		return activity.getPromoCoupon();
	}

	@Override
	public void onDeliverySlotSelected(int slotId, Slot deliverySlot) {
		// With delivery type 2 and the refresh flag at 1, the slot is held as pending and the
		// checkout is reloaded. In every other case the slot is applied to the activity
		// immediately.
		if (deliveryType == 2 && activity.getProductsResponse().getDeliveryInfo().getRefreshOnSlotChange().intValue() == 1) {
			pendingSlotId = deliverySlot.getSlotId();
			loadCheckout(subscription, false);
		} else {
			activity.setSelectedSlot(deliverySlot);
			cartRecyclerView.j1(slotId);
		}
		GAUtils.trackEvent(activity.getGaCategory(), "Checkout Delivery Slot Modified ",
				deliverySlot.getDeliveryDay() + " " + deliverySlot.getSlotTime());
	}

	public void updateAddressView() {
		try {
			// The stored checkout response is reprocessed only when no search text is set.
			// Failures are swallowed so the address views below are still updated.
			if (TextUtils.isEmpty(activity.getSearchText())) {
				handleCheckoutResponse(activity.getUserCheckoutResponse());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These defaults are reset before branching, so icon, padding, label visibility and text
		// colour do not carry over from a previous call.
		addressTypeIcon.setImageResource(R.drawable.ic_loc_other);
		addressTypeIcon.setPaddingRelative(0, 0, 0, 0);
		addressNameView.setVisibility(View.GONE);
		addressText.setTextColor(activity.getResources().getColor(R.color.text_color));
		if(!isDeliveryAddressMissing() && !TextUtils.isEmpty(activity.getSearchText())) {
			addressText.setVisibility(View.VISIBLE);
			addAddressText.setVisibility(View.GONE);
			deliveryAddressForwardIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_back_pay_selector));
			deliveryAddressForwardIcon.setVisibility(View.VISIBLE);
			addressText.setText(activity.getSearchText());
			checkDeliveryAddress();
			addressTypeIcon.setImageResource(R.drawable.ic_loc_other);
			if(!TextUtils.isEmpty(activity.getCategoryId2())) {
				addressNameView.setVisibility(View.VISIBLE);
				addressText.setTextColor(activity.getResources().getColor(R.color.text_color_light));
				// Labels are matched case-insensitively against the localized home and work
				// strings. Any other label is shown as it is, with the generic icon.
				if(activity.getCategoryId2().equalsIgnoreCase(activity.getString(R.string.home))){
					addressTypeIcon.setImageResource(R.drawable.ic_home);
					addressNameView.setText(activity.getString(R.string.home));
				} else if(activity.getCategoryId2().equalsIgnoreCase(activity.getString(R.string.work))){
					addressTypeIcon.setImageResource(R.drawable.ic_work);
					addressNameView.setText(activity.getString(R.string.work));
				} else{
					addressTypeIcon.setImageResource(R.drawable.ic_loc_other);
					addressNameView.setText(activity.getCategoryId2());
				}
			}
		} else{
			addressText.setText(activity.getResources().getString(R.string.add_address));
			addressTypeIcon.setImageResource(R.drawable.ic_exclamation_address);
			// mutate() keeps the red tint on this view's drawable instead of the drawable state
			// shared with other users of the same resource.
			deliveryAddressForwardIcon.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity,
					R.color.red_alert_no_address), PorterDuff.Mode.SRC_ATOP);
			// The extra padding applies only to the warning icon. The reset at the top of the
			// method removes it again on the next call.
			int p10 = activity.getResources().getDimensionPixelSize(R.dimen.dp_2);
			addressTypeIcon.setPaddingRelative(p10, p10, p10, p10);
			addressText.setVisibility(View.GONE);
			addAddressText.setVisibility(View.VISIBLE);
		}
	}

}
