package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import production.movex.customer.R;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the server which drivers are near the pickup and which vehicle types (regions) and services
 * are offered there, and puts the answer into {@link Data#autoData} for the home screen.
 */
public class ApiFindADriver {

	private static final String TAG = ApiFindADriver.class.getSimpleName();

	/** A pickup moved this many metres or more from the last answer's is asked about again. */
	private static final double REFRESH_DISTANCE = 200d;
	/** An answer older than this (milliseconds) is asked for again. */
	private static final long REFRESH_AGE = 60000L;

	private final Activity activity;
	private final Callback callback;
	/**
	 * This is replaced by each call and put into Data.autoData only when an answer completes.
	 */
	private Region regionSelected;
	private HashMap<String, String> params;
	/**
	 * One list is reused for every answer. readAnswer clears and refills it, and the same object
	 * is handed to Data.autoData.
	 */
	private final ArrayList<DriverInfo> results = new ArrayList<>();
	/** The pickup the last answer was for, and when it came (SystemClock.elapsedRealtime). */
	private LatLng answeredPickupLatLng;
	/**
	 * This is 0 until the first answer. isRefreshRequired tests answeredPickupLatLng first, so
	 * that 0 is never used.
	 */
	private long answeredAt;

	public ApiFindADriver(Activity activity, Region regionSelected, Callback callback) {
		this.activity = activity;
		this.regionSelected = regionSelected;
		this.callback = callback;
	}

	/**
	 * Asks for the drivers near the pickup.
	 *
	 * @param showAllDrivers     1: the server leaves out no driver for being far ("show_all")
	 * @param showDriverInfo     1: the server adds the drivers' details ("show_driver_info")
	 * @param regionSelected     the vehicle type chosen: only its drivers are asked for
	 * @param showLoading        the rider waits for this answer: the loading dialog is shown, and
	 *                           after it the rider's request goes on (HomeActivity.updateDisplayForRideType)
	 * @param proceedToRequest   the rider asked for a ride: after the answer the callback is told
	 *                           whether to go on with it, unless the fares changed
	 * @param pickupChanged      the pickup was just set elsewhere, where the chosen vehicle type
	 *                           may not be offered: the drivers of every vehicle type are asked for
	 * @param extraParams        more fields to send (ride distance and time, coupon...); kept with
	 *                           the rest in {@link #getParams()}
	 * @param noDriverFound      the last request found no driver of the chosen vehicle type: the
	 *                           drivers of every vehicle type are asked for
	 */
	public void findADriverCall(String accessToken, LatLng pickupLatLng, LatLng dropLatLng, int showAllDrivers, int showDriverInfo,
								Region regionSelected, boolean showLoading, boolean proceedToRequest, boolean pickupChanged,
								HashMap<String, String> extraParams, boolean noDriverFound) {
		// onAnswer reads this field, so an answer sets the vehicle type of the latest call made,
		// which may not be its own.
		this.regionSelected = regionSelected;
		HashMap<String, String> params = new HashMap<>();
		if (extraParams != null) {
			// The extra fields go in first, so the fixed fields below win over any of the same
			// name.
			params.putAll(extraParams);
		}
		params.put("access_token", accessToken);
		params.put("latitude", String.valueOf(pickupLatLng.latitude));
		params.put("longitude", String.valueOf(pickupLatLng.longitude));
		// Without these removals a drop or region_id passed in extraParams would still go out. A
		// call with no drop point must send none.
		params.remove("drop_latitude");
		params.remove("drop_longitude");
		if (dropLatLng != null) {
			params.put("drop_latitude", String.valueOf(dropLatLng.latitude));
			params.put("drop_longitude", String.valueOf(dropLatLng.longitude));
		}
		params.remove("region_id");
		// With region_id left out, the drivers of every vehicle type are asked for.
		if (regionSelected != null && !pickupChanged && !noDriverFound) {
			params.put("region_id", String.valueOf(regionSelected.getRegionId()));
		}
		params.put("show_all", String.valueOf(showAllDrivers));
		params.put("show_driver_info", String.valueOf(showDriverInfo));
		// This is kept before the answer comes, so getParams shows the last call sent even if that
		// call failed.
		this.params = params;

		callback.onPreExecute();
		if (showLoading) {
			DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		}
		RestClient.getApiService().findADriver(params, new retrofit.Callback<FindADriverResponse>() {
			@Override
			public void success(FindADriverResponse response, Response raw) {
				DialogPopup.dismissLoadingDialog();
				try {
					int flag = response.getFlag();
					if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
						onAnswer(response, pickupLatLng, showLoading, proceedToRequest);
					} else {
						SplashNewActivity.checkIfTrivialAPIErrors(activity, flag, response.getError(), response.getMessage());
						// an expired session has signed the rider out and left this screen
						if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() != flag) {
							callback.onFailure();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "find_a_driver answer: " + e);
					callback.onFailure();
				}
				callback.onFinish();
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				Log.e(TAG, "find_a_driver call: " + error);
				callback.onFailure();
				callback.onFinish();
			}
		});
	}

	private void onAnswer(FindADriverResponse response, LatLng pickupLatLng, boolean showLoading, boolean proceedToRequest) {
		AutoData autoData = Data.autoData;
		// This must be read before readAnswer overwrites the fare factor in Data.autoData.
		// Otherwise the comparison below would always find the fares unchanged.
		double fareFactorBefore = autoData.getFareFactor();
		readAnswer(response, results);
		autoData.setRegionSelected(regionSelected);

		// The city is set, and the caller told, only when it differs from the one held. Without
		// user data nothing is set.
		if (Data.userData != null && Data.userData.getCurrentCity() != response.getCity()) {
			Data.userData.setCurrentCity(response.getCity());
			callback.onUserDataChanged();
		}
		if (response.getMenu() != null) {
			callback.onMenuUpdated(response.getMenu());
		}

		// The previous pickup is kept for pickupAddressChanged. On the first answer it is null,
		// which counts as not moved.
		LatLng pickupBefore = answeredPickupLatLng;
		answeredPickupLatLng = pickupLatLng;
		// elapsedRealtime does not follow changes to the device clock, so REFRESH_AGE measures
		// real time passed.
		answeredAt = SystemClock.elapsedRealtime();
		callback.onSuccess();

		if (proceedToRequest) {
			// Any change at all counts, for example 1.0 to 1.2 gives onFareUpdated(true). In that
			// case onProceedToRequest is not called.
			if (response.getFareFactor() != fareFactorBefore) {
				// the rider sees the new fares before asking again
				callback.onFareUpdated(response.getFareFactor() > fareFactorBefore);
			} else {
				// For example, a pickup 250 m from the last answer's gives pickupAddressChanged
				// true, and one 150 m away gives false.
				callback.onProceedToRequest(response.getRegions().contains(regionSelected),
						pickupBefore != null && MapUtils.distance(pickupBefore, pickupLatLng) >= REFRESH_DISTANCE);
			}
		} else if (showLoading) {
			// the rider asked for a ride (Request a ride): home takes the request on for the vehicle type chosen
			((HomeActivity) activity).updateDisplayForRideType();
		}
	}

	/**
	 * Puts what a find_a_driver answer tells (the sign-in's answer tells the same of where the
	 * rider signs in) into {@link Data#autoData}: the drivers, put into the list given, the vehicle
	 * types, the services, the fares, the coupons good there and whether rides are served there.
	 */
	public static void readAnswer(FindADriverResponse response, ArrayList<DriverInfo> drivers) {
		AutoData autoData = Data.autoData;
		drivers.clear();
		for (FindADriverResponse.Driver driver : response.getDrivers()) {
			drivers.add(new DriverInfo(driver.getDriverId(), new LatLng(driver.getLatitude(), driver.getLongitude()),
					driver.getVehicleType(), driver.getRegionIds(), driver.getBearing(), driver.getEta(), driver.getOperatorId(),
					driver.getPaymentMethod()));
		}
		autoData.setDriverInfos(drivers);
		autoData.setRegions(response.getRegions());
		autoData.setServiceTypes(response.getServiceTypes());
		// the service chosen stays chosen (as the answer's own object when it is still offered);
		// with none chosen yet, the first offered is
		int offered = response.getServiceTypes().indexOf(autoData.getServiceTypeSelected());
		if (offered >= 0) {
			autoData.setServiceTypeSelected(response.getServiceTypes().get(offered));
		} else if (autoData.getServiceTypeSelected() == null && !response.getServiceTypes().isEmpty()) {
			autoData.setServiceTypeSelected(response.getServiceTypes().get(0));
		}
		// A missing message is stored as empty, so readers need no null check.
		autoData.setScheduleRideMessage(response.getScheduleRideMessage() == null ? "" : response.getScheduleRideMessage());
		autoData.setFareFactor(response.getFareFactor());
		autoData.setNearbyPickupRegions(response.getNearbyPickupRegions());
		autoData.setRegionData(response.getRegionData());
		// Coupons are cleared even when the answer carries none, so those of an earlier place do
		// not stay.
		autoData.getPromoCoupons().clear();
		if (response.getCoupons() != null) {
			autoData.getPromoCoupons().addAll(response.getCoupons());
		}
	}

	/** The fields the last call sent; null before the first. */
	public HashMap<String, String> getParams() {
		return params;
	}

	/** The drivers the last answer found, nearest first (the list Data.autoData shows). */
	public ArrayList<DriverInfo> getResults() {
		return results;
	}

	/**
	 * Whether the drivers known are out of date for this pickup: no answer yet, the pickup moved
	 * {@link #REFRESH_DISTANCE} metres or more from the last answer's, or that answer is older
	 * than {@link #REFRESH_AGE}.
	 */
	public boolean isRefreshRequired(LatLng pickupLatLng) {
		// The distance counts at exactly 200 m, but the age only past 60000 ms. For example, 150 m
		// and 90 s old is stale, while 150 m and 30 s is not.
		return answeredPickupLatLng == null
				|| MapUtils.distance(answeredPickupLatLng, pickupLatLng) >= REFRESH_DISTANCE
				|| SystemClock.elapsedRealtime() - answeredAt > REFRESH_AGE;
	}

	public interface Callback {
		/** Before the call goes out. */
		void onPreExecute();

		/** The answer is in Data.autoData. */
		void onSuccess();

		/** No answer: the server could not be reached or refused. */
		void onFailure();

		/** After onSuccess or onFailure, whichever came. */
		void onFinish();

		/**
		 * A call made to request a ride found the fare factor changed; isFareUpdated: it went up,
		 * else down.
		 */
		void onFareUpdated(boolean isFareUpdated);

		/**
		 * A call made to request a ride found the fares as they were: fareAvailable when the
		 * vehicle type chosen is offered at the pickup, pickupAddressChanged when the pickup moved
		 * from where the last answer was for.
		 */
		void onProceedToRequest(boolean fareAvailable, boolean pickupAddressChanged);

		/** The answer changed the user's data (the rider's city). */
		void onUserDataChanged();

		/** The answer carried the drawer menu for the rider's city. */
		void onMenuUpdated(ArrayList<MenuInfo> menuInfoList);
	}
}
