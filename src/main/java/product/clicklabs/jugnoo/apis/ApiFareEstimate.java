package product.clicklabs.jugnoo.apis;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.directions.JungleApisImpl;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FareEstimateResponse;
import product.clicklabs.jugnoo.utils.Log;
import production.movex.customer.R;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Finds the route of a ride from the pickup (through its stops) to the drop, and asks the server
 * the fare of the chosen vehicle type's ride along it, for the home screen to show.
 */
public class ApiFareEstimate {

	private static final String TAG = ApiFareEstimate.class.getSimpleName();
	/**
	 * At most one decimal, e.g. 12345 m gives "12.3" km and 5000 m gives "5" km.
	 */
	private static final DecimalFormat KM_FORMAT = new DecimalFormat("0.#");

	private final Activity activity;
	private final Callback callback;

	public ApiFareEstimate(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * The route from the pickup straight to the drop, and the fare along it; see
	 * {@link #getMultiDestDirectionsAndComputeFare}.
	 */
	public void getDirectionsAndComputeFare(LatLng sourceLatLng, LatLng destLatLng, int isPooled, boolean callFareEstimate,
											Region region, PromoCoupon promoCoupon, HashMap<String, String> extraParams, String source) {
		// No stops, so the route is found without waypoints.
		getMultiDestDirectionsAndComputeFare(sourceLatLng, new ArrayList<>(), destLatLng, isPooled, callFareEstimate,
				region, promoCoupon, extraParams, source);
	}

	/**
	 * Finds the route from the pickup through the stops, in their order, to the drop (on a thread
	 * of its own) and tells it; then, when asked, the fare of the region's ride along it.
	 *
	 * @param isPooled         1: a shared ride, whose one fare is asked for; else a ride alone,
	 *                         whose fare range is
	 * @param callFareEstimate the fare is asked for after the route
	 * @param promoCoupon      the coupon the rider chose, handed back with the route
	 * @param extraParams      more fields to send with the fare asked for; may be null
	 * @param source           names the screen asking, for the directions' log
	 */
	public void getMultiDestDirectionsAndComputeFare(final LatLng sourceLatLng, final ArrayList<LatLng> stops, final LatLng destLatLng,
													 final int isPooled, final boolean callFareEstimate, final Region region,
													 final PromoCoupon promoCoupon, final HashMap<String, String> extraParams,
													 final String source) {
		// The route is found off the main thread; every callback is then run on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With no stops the route is asked for in metric units; with stops, through
					// them in their order.
					final JungleApisImpl.DirectionsResult result = stops.isEmpty()
							? JungleApisImpl.INSTANCE.getDirections(sourceLatLng, destLatLng, "metric", source, false, false)
							: JungleApisImpl.INSTANCE.getDirectionsWithWaypoints(sourceLatLng, destLatLng, stops, source, false, false);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// No route is a failure even though nothing was thrown.
							if (result == null) {
								callback.onFailure();
							} else {
								onRoute(result, isPooled, callFareEstimate, region, promoCoupon, extraParams);
							}
						}
					});
				} catch (final Exception e) {
					Log.e(TAG, "directions: " + e);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only a Retrofit network error counts as no network; any other
							// exception is a failure.
							if (e instanceof RetrofitError && ((RetrofitError) e).getKind() == RetrofitError.Kind.NETWORK) {
								callback.onNoNetwork();
							} else {
								callback.onFailure();
							}
						}
					});
				}
			}
		}).start();
	}

	private void onRoute(JungleApisImpl.DirectionsResult result, final int isPooled, boolean callFareEstimate, Region region,
						 PromoCoupon promoCoupon, HashMap<String, String> extraParams) {
		final double distance = result.getDistance();
		final double duration = result.getDuration();
		final String totalDistance = activity.getString(R.string.distance_km_format, KM_FORMAT.format(distance / 1000));
		// Whole minutes, rounded, e.g. 1530 s is 25.5 min and shows as 26.
		final String totalTime = activity.getString(R.string.time_min_format, Math.round(duration / 60));
		// The route is always told, before the fare and even when no fare is asked for.
		callback.onDirectionsSuccess(result.getLatLngs(), totalDistance, totalTime, distance, duration, promoCoupon);
		if (!callFareEstimate) {
			return;
		}

		HashMap<String, String> params = new HashMap<>();
		// Put first, so the fields below win over any of the same name in extraParams.
		if (extraParams != null) {
			params.putAll(extraParams);
		}
		params.put("access_token", Data.userData.accessToken);
		params.put("region_id", String.valueOf(region.getRegionId()));
		// kilometres and minutes, as find_a_driver is sent them
		params.put("ride_distance", String.valueOf(distance / 1000));
		params.put("ride_time", String.valueOf(duration / 60));
		params.put("is_pooled", String.valueOf(isPooled));
		RestClient.getApiService().getFareEstimateWithNewDropLocation(params, new retrofit.Callback<FareEstimateResponse>() {
			@Override
			public void success(FareEstimateResponse response, Response raw) {
				try {
					int flag = response.getFlag();
					if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
						// a ride alone starts at the low end of its range; a bid ride's fare stays the rider's offer
						Data.autoData.setFareEstimate(region.getCustomerFareEnabled() == 1 ? Data.autoData.getFare()
								: isPooled == 1 ? response.getFare() : Double.parseDouble(response.getFareMin()), distance);
						if (isPooled == 1) {
							callback.onPoolSuccess(response.getCurrency(), response.getFare(), distance, totalDistance,
									response.getConvenienceCharge(), totalTime, response.getPoolFareId(), duration,
									response.getText(), response.getTollCharge());
						} else {
							callback.onFareRangeSuccess(response.getCurrency(), response.getFareMin(), response.getFareMax(),
									response.getConvenienceCharge(), response.getTollCharge());
						}
					} else {
						// Only the errors this check handles are shown; the rider is not otherwise
						// told here.
						SplashNewActivity.checkIfTrivialAPIErrors(activity, flag, response.getError(), response.getMessage());
						// an expired session has signed the rider out and left this screen
						if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() != flag) {
							onFareFailure(isPooled);
						}
					}
				} catch (Exception e) {
					// Any exception reading the answer ends as a fare failure of the ride type
					// asked for.
					Log.e(TAG, "fare estimate answer: " + e);
					onFareFailure(isPooled);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "fare estimate call: " + error);
				onFareFailure(isPooled);
			}
		});
	}

	/**
	 * The failure goes to the same kind of ride, shared or alone, whose success would have been
	 * told.
	 */
	private void onFareFailure(int isPooled) {
		if (isPooled == 1) {
			callback.onPoolFailure();
		} else {
			callback.onFareEstimateFailure();
		}
	}

	public interface Callback {
		/**
		 * The route: its points, its length and time as shown and in metres and seconds, and the
		 * coupon the rider chose.
		 */
		void onDirectionsSuccess(List<LatLng> list, String totalDistance, String totalTime, double distance, double duration,
								 PromoCoupon promoCoupon);

		/** No route: the maps service found none or refused. */
		void onFailure();

		/** The maps service could not be reached. */
		void onNoNetwork();

		/** The fare range of a ride alone, in the currency, with the charges added on top. */
		void onFareRangeSuccess(String currency, String fareMin, String fareMax, double convenienceCharge, double tollCharge);

		/** No fare for a ride alone: the server could not be reached or refused. */
		void onFareEstimateFailure();

		/**
		 * The fare of a shared ride, with the route's length and time (metres, seconds and as
		 * shown), the id the fare is offered under for the request, and the server's note on it.
		 */
		void onPoolSuccess(String currency, double fare, double distance, String totalDistance, double convenienceCharge,
						   String totalTime, int poolFareId, double duration, String text, double tollCharge);

		/** No fare for a shared ride: the server could not be reached or refused. */
		void onPoolFailure();
	}
}
