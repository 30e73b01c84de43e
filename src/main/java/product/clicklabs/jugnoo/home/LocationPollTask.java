package product.clicklabs.jugnoo.home;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.TimerTask;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Log;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The ride request while it waits for a driver, run by the home screen's rideRequestTimer (see
 * HomeActivity.startDriverSearch): each run sends request_ride again, the first time as the
 * new request and afterwards as a repeat of it (duplicate_flag), and hands the answer to
 * PassengerAssigningCallback. Once the request's time (searchDeadline) is up with no driver, the
 * polling stops and the rider is told. Runs on the timer's thread.
 */
class LocationPollTask extends TimerTask {

	private static final String TAG = "LocationPollTask";

	private final HomeActivity home;
	private final PassengerAssigningCallback callback;

	LocationPollTask(HomeActivity home) {
		this.home = home;
		this.callback = new PassengerAssigningCallback(home);
	}

	@Override
	public void run() {
		try {
			// The deadline is checked first, so a run after the time is up stops the polling and
			// tells the rider instead of sending one more request. This happens even while
			// offline.
			if (System.currentTimeMillis() >= home.searchDeadline) {
				home.stopPolling();
				callback.onRequestTimedOut();
				return;
			}
			// While offline the run sends nothing and leaves the flag alone; the next timer run
			// tries again, until the deadline.
			if (!MyApplication.getInstance().isOnline()) {
				return;
			}
			// Set before the call, so a stopPolling during the blocking request clears it and the
			// answer is dropped below.
			home.isPollingDrivers = true;
			HashMap<String, String> params = requestParams();
			// Only the request sent before any answer is logged as an event; the repeats are not.
			if (!home.requestRideAnswered) {
				home.logRequestRideEvent(params);
			}
			// This call is synchronous and blocks the timer's thread until the server answers. A
			// failure ends only this run.
			Response response = RestClient.getApiService().requestRide(params);
			String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
			Log.i(TAG, "request_ride response = " + responseStr);
			// stopPolling clears the flag: an answer that comes after the request was given up
			// (cancelled, accepted by push) is left alone
			if (home.isPollingDrivers) {
				// Set before the answer is handled, so every later run sends duplicate_flag 1.
				home.requestRideAnswered = true;
				callback.onAnswer(responseStr);
			}
		} catch (Exception e) {
			// the next run asks again
			e.printStackTrace();
		}
	}

	/**
	 * What the rider asks for: the pickup, the drop and the stops, the vehicle type (region) and its
	 * package, how they pay, the coupon or promotion they picked and their note for the driver.
	 */
	private HashMap<String, String> requestParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("pickup_latitude", String.valueOf(Data.autoData.getPickupLatLng().latitude));
		params.put("pickup_longitude", String.valueOf(Data.autoData.getPickupLatLng().longitude));
		home.putPickupLocationAddress(params);
		if (Data.autoData.getDropLatLng() != null) {
			params.put("op_drop_latitude", String.valueOf(Data.autoData.getDropLatLng().latitude));
			params.put("op_drop_longitude", String.valueOf(Data.autoData.getDropLatLng().longitude));
			home.putDropLocationAddress(params);
		}
		if (home.multipleDestinationsJson != null) {
			params.put("multiple_destinations", home.multipleDestinationsJson);
		}
		// The vehicle type is read again on each run, so a change between runs goes with the next
		// request.
		Region region = home.slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected();
		params.put("region_id", String.valueOf(region.getRegionId()));
		params.put("vehicle_type", String.valueOf(region.getVehicleType()));
		params.put("preferred_payment_mode", String.valueOf(Data.autoData.getPickupPaymentOption()));
		if (Data.autoData.getSelectedPackage() != null) {
			// a rental or outstation booked at this package
			params.put("package_id", String.valueOf(Data.autoData.getSelectedPackage().getPackageId()));
		}
		if (Data.autoData.getBidIncrementEnabled() == 1) {
			// the rider's offer, raised with the bid increments while the request waits
			params.put("bid_value", String.valueOf(Data.autoData.getFare()));
		}
		if (Data.autoData.getTipAmount() > 0) {
			// the tip added when no driver took the request
			params.put("tip_amount", String.valueOf(Data.autoData.getTipAmount()));
		}
		PromoCoupon coupon = home.slidingBottomPanel.getRequestRideOptionsFragment().getSelectedCoupon();
		// A coupon id of 0 or less sends neither key. A CouponInfo goes as coupon_to_apply, any
		// other PromoCoupon as promo_to_apply.
		if (coupon != null && coupon.getId() > 0) {
			params.put(coupon instanceof CouponInfo ? "coupon_to_apply" : "promo_to_apply", String.valueOf(coupon.getId()));
		}
		if (!TextUtils.isEmpty(home.rideNotes)) {
			params.put("customer_note", home.rideNotes);
		}
		// "0" until an answer was accepted above, "1" for every run after it.
		params.put("duplicate_flag", home.requestRideAnswered ? "1" : "0");
		if (!TextUtils.isEmpty(Data.autoData.getSessionId())) {
			params.put("session_id", Data.autoData.getSessionId());
		}
		HomeUtil.addDefaultParams(params);
		return params;
	}
}
