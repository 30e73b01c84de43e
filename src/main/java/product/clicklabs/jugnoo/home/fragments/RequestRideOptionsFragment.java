package product.clicklabs.jugnoo.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.WalletCore;
import production.movex.customer.R;

/**
 * The request-ride options in the home screen's bottom panel (SlidingBottomPanelV4): the vehicle
 * type (region) chosen among those find_a_driver offered, the payment option and the coupon. Its
 * bar shows the three; the pager below it, seen when the panel is expanded, lists the vehicle
 * types (a tap chooses one through HomeActivity.applyRegionSelection) and the offers.
 */
public class RequestRideOptionsFragment extends Fragment {

	private HomeActivity activity;
	private Region regionSelected;
	/** No coupon: an id of 0. */
	private PromoCoupon selectedCoupon = new CouponInfo();
	private PaymentOptionDialog paymentOptionDialog;
	private PromoCouponDialog promoCouponDialog;
	private TextView textViewPaymentMode, textViewVehicle, textViewOffers, textViewOfferText;
	private LinearLayout linearLayoutVehicles;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The host must be HomeActivity; attaching to any other activity throws ClassCastException
		// here.
		activity = (HomeActivity) context;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_request_ride_options, container, false);
		textViewPaymentMode = root.findViewById(R.id.textViewPaymentMode);
		textViewPaymentMode.setTypeface(Fonts.medium(activity));
		textViewPaymentMode.setOnClickListener(v -> getPaymentOptionDialog().show(-1, null));
		textViewVehicle = root.findViewById(R.id.textViewVehicle);
		textViewVehicle.setTypeface(Fonts.medium(activity));
		textViewVehicle.setOnClickListener(v -> activity.getSlidingPanel().slideOnClick(v));
		textViewOffers = root.findViewById(R.id.textViewOffers);
		textViewOffers.setTypeface(Fonts.medium(activity));
		root.findViewById(R.id.linearLayoutOffers).setOnClickListener(v -> activity.getSlidingPanel().slideOnClick(v));
		textViewOfferText = root.findViewById(R.id.textViewOfferText);
		textViewOfferText.setTypeface(Fonts.regular(activity));
		root.findViewById(R.id.textViewSeeCoupons).setOnClickListener(v ->
				getPromoCouponsDialog().show(getCoupons()));
		linearLayoutVehicles = root.findViewById(R.id.linearLayoutVehicles);

		((ViewPager) root.findViewById(R.id.viewPagerRequestRideOptions)).setAdapter(new PagerAdapter() {
			// These pages are views already in the inflated layout, in page order: the vehicle
			// list first, then the offers. The adapter inflates and adds nothing.
			private final int[] pageIds = {R.id.scrollViewVehicles, R.id.linearLayoutOffersPage};

			@Override
			public int getCount() {
				return pageIds.length;
			}

			@NonNull
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, int position) {
				// The page is looked up inside the pager itself, so both ids must be children of
				// the ViewPager in the layout, or this returns null.
				return container.findViewById(pageIds[position]);
			}

			@Override
			public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
				// The pages are the layout's own views: they stay in the pager.
			}

			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
				// The key returned by instantiateItem is the page view itself, so identity is the
				// match.
				return view == object;
			}
		});
		return root;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getView() is set by now, so the update methods, which skip while there is no view, draw
		// everything here.
		refreshViews();
	}

	/**
	 * The vehicle type chosen, as find_a_driver last described it; the first one offered when the
	 * one chosen is offered no more (or none was chosen yet).
	 */
	public Region getRegionSelected() {
		// Regions are equal by id, so this swaps the kept instance for the one in the latest list,
		// whose ETA and fares are current.
		int index = Data.autoData.getRegions().indexOf(regionSelected);
		if (index >= 0) {
			regionSelected = Data.autoData.getRegions().get(index);
		} else if (!Data.autoData.getRegions().isEmpty()) {
			regionSelected = Data.autoData.getRegions().get(0);
		}
		// Null only while no vehicle type has ever been offered.
		return regionSelected;
	}

	public void setRegionSelected(Region region) {
		regionSelected = region;
		updateRegionViews();
	}

	/** Chooses the vehicle type with this id among those offered; none such leaves the choice as it is. */
	public void selectRegion(int regionId) {
		// There is no break, so with duplicate ids the last one wins. The views are not redrawn
		// here.
		for (Region region : Data.autoData.getRegions()) {
			if (region.getRegionId() == regionId) {
				regionSelected = region;
			}
		}
	}

	/** Keeps the vehicle type chosen if it is of this ride type, else chooses the first offered that is. */
	public void setSelectedRideType(Integer rideType) {
		// rideType must not be null and a region must have been offered, or this throws.
		if (!rideType.equals(getRegionSelected().getRideType())) {
			for (Region region : Data.autoData.getRegions()) {
				// The first in list order wins; with none of this ride type the choice stays as it
				// is.
				if (rideType.equals(region.getRideType())) {
					regionSelected = region;
					break;
				}
			}
		}
		updateRegionViews();
	}

	/** No coupon (an id of 0 or less) when none is chosen. */
	public PromoCoupon getSelectedCoupon() {
		return selectedCoupon;
	}

	/** @param promoCoupon null for none */
	public void setSelectedCoupon(PromoCoupon promoCoupon) {
		// Never stored as null, so callers may read getId() without a check.
		selectedCoupon = promoCoupon == null ? new CouponInfo() : promoCoupon;
		updateOffers();
	}

	/**
	 * Chooses the rider's coupon with this id (none for an id they do not hold, as -1).
	 *
	 * @param byRider the rider chose it: one that does not apply to the ride is refused with a
	 *                message, and the home screen shows the coupon and asks the fare with it
	 * @return false when refused
	 */
	public boolean selectCouponById(int couponId, boolean byRider) {
		PromoCoupon chosen = null;
		// There is no break here either, so an id held twice resolves to the last coupon.
		for (PromoCoupon promoCoupon : getCoupons()) {
			if (promoCoupon.getId() == couponId) {
				chosen = promoCoupon;
			}
		}
		// Only the rider's choice is checked; a choice made in code is stored as given. An unknown
		// id clears the coupon and still returns true.
		if (byRider && chosen != null && (!HomeActivity.isCouponApplicable(chosen)
				|| !chosen.matchesRideType(activity.getSelectedRideTypeId(), activity.getRegionRideType()))) {
			Utils.showToast(activity, getString(R.string.coupon_not_applicable));
			return false;
		}
		setSelectedCoupon(chosen);
		if (byRider) {
			activity.updateCouponIndicator();
			activity.requestFareEstimate();
			activity.updateBottomPanel(false);
		}
		return true;
	}

	/** The rider's coupons for rides, as HomeActivity shows them in the coupons dialog. */
	private ArrayList<PromoCoupon> getCoupons() {
		return Data.userData.getCoupons(ProductType.AUTO, activity, false);
	}

	/**
	 * Whether the ride may be requested with the options chosen: not when the vehicle type does not
	 * take the payment option chosen; the rider is then told so and asked for another.
	 */
	public boolean isRequestAllowed() {
		int paymentOption = Data.autoData.getPickupPaymentOption();
		// The check uses the payment option and vehicle type as they are now, so a later switch of
		// either is still caught when the ride is requested.
		if (getRegionSelected().getRestrictedPaymentModes().contains(paymentOption)) {
			Utils.showToast(activity, getString(R.string.payment_option_not_accepted_format,
					WalletCore.getPaymentOptionName(activity, paymentOption), getRegionSelected().getRegionName()));
			getPaymentOptionDialog().show(-1, null);
			return false;
		}
		return true;
	}

	/** The payment options, to choose the ride's; the confirm screen then shows the one chosen. */
	public PaymentOptionDialog getPaymentOptionDialog() {
		// Built once on first use and kept, so it stays bound to the activity it was made with.
		if (paymentOptionDialog == null) {
			paymentOptionDialog = new PaymentOptionDialog(activity, activity.getPaymentOptionSelector(), activity::updatePaymentMode);
		}
		return paymentOptionDialog;
	}

	/** The rider's coupons, to choose the ride's. */
	public PromoCouponDialog getPromoCouponsDialog() {
		if (promoCouponDialog == null) {
			promoCouponDialog = new PromoCouponDialog(activity, new PromoCouponDialog.Callback() {
				@Override
				public PromoCoupon getAppliedPromoCoupon() {
					return selectedCoupon;
				}

				@Override
				public boolean applyCoupon(int position) {
					// position indexes a fresh getCoupons(), which must list the same coupons in
					// the same order as when the dialog was shown. A refusal returns false to the
					// dialog.
					return selectCouponById(getCoupons().get(position).getId(), true);
				}
			});
		}
		return promoCouponDialog;
	}

	/** Shows all the options again. */
	public void refreshViews() {
		updateRegionViews();
		updatePaymentOption();
		updateOffers();
	}

	/** Shows the vehicle types offered again, the one chosen marked. */
	public void updateRegionViews() {
		if (getView() == null) {
			return;
		}
		Region selected = getRegionSelected();
		textViewVehicle.setText(selected == null ? "" : selected.getRegionName());
		linearLayoutVehicles.removeAllViews();
		for (Region region : Data.autoData.getRegions()) {
			View row = getLayoutInflater().inflate(R.layout.list_item_vehicle_tab, linearLayoutVehicles, false);
			((TextView) row.findViewById(R.id.tvVehicleName)).setText(region.getRegionName());
			FareStructure fare = region.getFareStructure();
			((TextView) row.findViewById(R.id.tvVehicleFare)).setText(fare == null ? ""
					: Utils.formatCurrencyAmount(fare.getCurrency(), fare.getFixedFare()));
			// Marked by region id, so a newer copy of the chosen region still shows as chosen.
			row.setBackgroundResource(region.equals(selected) ? R.color.selected_item_background : R.color.transparent);
			row.setOnClickListener(v -> activity.applyRegionSelection(region.getRegionId(), false, false));
			linearLayoutVehicles.addView(row);
		}
	}

	/** Shows the payment option chosen again. */
	public void updatePaymentOption() {
		if (getView() != null) {
			textViewPaymentMode.setText(WalletCore.getPaymentOptionName(activity, Data.autoData.getPickupPaymentOption()));
		}
	}

	/** Shows the coupon chosen (else "Offers") and the vehicle type's offer again. */
	public void updateOffers() {
		if (getView() == null) {
			return;
		}
		// Only an id above 0 counts as a coupon, so the default CouponInfo shows the "Offers"
		// label.
		textViewOffers.setText(selectedCoupon.getId() > 0 ? selectedCoupon.getTitle() : getString(R.string.offers));
		Region region = getRegionSelected();
		// A missing offer text, null or empty, shows the "no offers" text.
		String offerText = region == null || region.getOfferTexts() == null ? "" : region.getOfferTexts().getOfferText();
		textViewOfferText.setText(TextUtils.isEmpty(offerText) ? getString(R.string.no_offers) : offerText);
	}
}
