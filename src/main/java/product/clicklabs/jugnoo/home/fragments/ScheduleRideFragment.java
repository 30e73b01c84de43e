package product.clicklabs.jugnoo.home.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.feed.models.FeedCommonResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.apis.ActionCallback;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.adapters.ScheduleRideVehicleListAdapter;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.Package;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.WalletCore;
import production.movex.customer.R;

/**
 * Booking a ride ahead, over the home screen: the pickup and drop (taken from the home screen's
 * place search), the vehicle picked from the chosen service's list (with its fares), the payment
 * option and offer chosen on the panel, and the pickup time the rider picks. Schedule sends it
 * (insert_pickup_schedule) and closes the screen. A rental or outstation is booked now instead, at
 * the vehicle's package, through the home screen.
 */
public class ScheduleRideFragment extends Fragment implements ScheduleRideVehicleListAdapter.OnSelectedCallback {

	/** The home screen, which starts a ride request from what the rider chose here. */
	public interface InteractionListener {
		void handleRideRequest(ServiceType selectedServiceType, Region selectedRegion, Package selectedPackage,
							   SearchResult pickupResult, SearchResult dropResult, String rentalCode);
	}

	private TextView tvPickup, tvDrop, tvPickupTime, tvPaymentOption, tvOffers;
	private SearchResult pickup, drop;
	private Calendar pickupTime;
	/** The vehicle picked from the list (the one picked the last time it was open, still ticked). */
	private Region selectedRegion;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_schedule_ride, container, false);
		tvPickup = root.findViewById(R.id.tvPickup);
		tvDrop = root.findViewById(R.id.tvDrop);
		tvPickupTime = root.findViewById(R.id.tvPickupTime);
		tvPaymentOption = root.findViewById(R.id.tvPaymentOption);
		tvOffers = root.findViewById(R.id.tvOffers);
		tvPickupTime.setOnClickListener(view -> pickTime());
		TextView book = root.findViewById(R.id.btnScheduleRide);
		book.setOnClickListener(view -> scheduleRide());
		// A rental or outstation is booked now, so the pickup time is neither shown nor checked.
		if (packageServiceType() != null) {
			book.setText(R.string.book_ride);
			tvPickupTime.setVisibility(View.GONE);
		}
		// Starts from the home screen's pickup; the drop starts empty and is optional.
		pickup = Data.autoData.getPickupSearchResult();
		// Preselects the home screen's vehicle type, which may be one the list does not show.
		selectedRegion = home().activeRegion;
		RecyclerView vehicles = root.findViewById(R.id.rvVehicles);
		vehicles.setLayoutManager(new LinearLayoutManager(requireContext()));
		// The list is built once; a service chosen later on home shows only when the screen is
		// opened again.
		vehicles.setAdapter(new ScheduleRideVehicleListAdapter(home(), serviceRegions(), this));
		refreshData();
		return root;
	}

	/**
	 * The vehicle types (regions) of the service chosen on home: those it names, or all (none named,
	 * or -1); a rental's or outstation's as that service offers them.
	 */
	private ArrayList<Region> serviceRegions() {
		List<Integer> offered = Data.autoData.getServiceTypeSelected().getRegionIds();
		Integer packageService = packageServiceType();
		ArrayList<Region> regions = new ArrayList<>();
		for (Region region : Data.autoData.getRegions()) {
			// No list, or -1 in it, keeps every region. For example, [3, 5] keeps regions 3 and 5,
			// and [-1] keeps all.
			if (offered == null || offered.contains(region.getRegionId()) || offered.contains(-1)) {
				// Object.clone is shallow: the copy shares its lists with the original and equals
				// it, having the same region id.
				regions.add(packageService == null ? region : region.asServiceType(packageService));
			}
		}
		return regions;
	}

	/** The service chosen on home as a rental or outstation (booked now, at a package); null for rides. */
	private Integer packageServiceType() {
		List<Integer> types = Data.autoData.getServiceTypeSelected().getSupportedRideTypes();
		// Rental is tried first, so a service supporting both counts as a rental.
		for (ServiceTypeValue value : new ServiceTypeValue[]{ServiceTypeValue.RENTAL, ServiceTypeValue.OUTSTATION}) {
			if (types != null && types.contains(value.getType())) {
				return value.getType();
			}
		}
		return null;
	}

	/** The package the vehicle's fares were shown for: the one kept, if offered, else its first. */
	private Package bookedPackage(Region region) {
		Package kept = getDefaultPackage();
		for (Package offered : region.getPackages()) {
			// Matched by package id, since the region's package objects need not be the ones kept.
			if (kept != null && offered.getPackageId().equals(kept.getPackageId())) {
				return offered;
			}
		}
		// When nothing kept matches, the first package is used. The region must have at least one
		// package, or this throws.
		return region.getPackages().get(0);
	}

	@Override
	public void onRegionSelected(@NonNull Region region) {
		selectedRegion = region;
	}

	@Override
	public Package getDefaultPackage() {
		return Data.autoData.getSelectedPackage();
	}

	/** Shows again what the home screen holds: the places, the payment option and the offer. */
	public void refreshData() {
		tvPickup.setText(pickup == null ? "" : pickup.getName());
		tvDrop.setText(drop == null ? "" : drop.getName());
		updatePaymentOption();
		updateOffers();
	}

	/** A place the rider searched for, as the pickup or the drop. */
	public void setSearchResult(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode mode) {
		if (mode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
			drop = searchResult;
		} else {
			pickup = searchResult;
		}
		refreshData();
	}

	public void updateOffers() {
		PromoCoupon coupon = home().getSlidingPanel().getRequestRideOptionsFragment().getSelectedCoupon();
		tvOffers.setText(coupon == null ? getString(R.string.no_promo_code_applied) : coupon.getTitle());
	}

	public void updatePaymentOption() {
		tvPaymentOption.setText(WalletCore.getPaymentOptionName(requireContext(), Data.autoData.getPickupPaymentOption()));
	}

	private HomeActivity home() {
		return (HomeActivity) requireActivity();
	}

	private void pickTime() {
		Calendar now = Calendar.getInstance();
		// The time dialog opens only after a date is picked, and both start at now. A past time is
		// not blocked here but when Schedule is tapped.
		new DatePickerDialog(requireContext(), (datePicker, year, month, day) ->
				new TimePickerDialog(requireContext(), (timePicker, hour, minute) -> {
					pickupTime = Calendar.getInstance();
					// Seconds are zeroed. DatePicker's month is 0-based like Calendar's, so it
					// passes straight through.
					pickupTime.set(year, month, day, hour, minute, 0);
					tvPickupTime.setText(new SimpleDateFormat("d MMM, h:mm a", Locale.getDefault()).format(pickupTime.getTime()));
				}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show(),
				now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void scheduleRide() {
		if (pickup == null) {
			Utils.showToast(getContext(), getString(R.string.set_your_pickup_location));
			return;
		}
		if (selectedRegion == null) {
			Utils.showToast(getContext(), getString(R.string.select_a_vehicle));
			return;
		}
		// Package services skip the time check and the schedule call. The drop may be null, and no
		// rental code is sent.
		if (packageServiceType() != null) {
			home().handleRideRequest(Data.autoData.getServiceTypeSelected(), selectedRegion, bookedPackage(selectedRegion), pickup, drop, null);
			return;
		}
		// The time must be strictly after the moment Schedule is tapped, not the moment it was
		// picked.
		if (pickupTime == null || !pickupTime.after(Calendar.getInstance())) {
			Utils.showToast(getContext(), getString(R.string.choose_a_later_pickup_time));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("latitude", String.valueOf(pickup.getLatitude()));
		params.put("longitude", String.valueOf(pickup.getLongitude()));
		params.put("pickup_location_address", pickup.getAddress());
		if (drop != null) {
			params.put("op_drop_latitude", String.valueOf(drop.getLatitude()));
			params.put("op_drop_longitude", String.valueOf(drop.getLongitude()));
			params.put("drop_location_address", drop.getAddress());
		}
		// The English locale keeps the digits and pattern from following the device's. The time is
		// 24-hour in the device time zone, so 4:30 PM becomes 16:30:00.
		params.put("pickup_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(pickupTime.getTime()));
		params.put("region_id", String.valueOf(selectedRegion.getRegionId()));
		params.put("vehicle_type", String.valueOf(selectedRegion.getVehicleType()));
		params.put("preferred_payment_mode", String.valueOf(Data.autoData.getPickupPaymentOption()));
		DialogPopup.showLoadingDialog(requireActivity(), getString(R.string.loading));
		RestClient.getApiService().insertPickupSchedule(params, new ActionCallback<FeedCommonResponse>(requireActivity()) {
			@Override
			public void onComplete(FeedCommonResponse answer) {
				DialogPopup.alertPopup(requireActivity(), "", answer.getMessage());
				// Leaves the screen once the server's message is shown.
				requireActivity().onBackPressed();
			}
		});
	}
}
