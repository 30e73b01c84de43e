/*
 * Shows a one-off dialog about a region's vehicle: its name, the fixed fare a ride starts at, and
 * a fare estimate. The estimate is computed only when a drop is set. The pickup and drop are read
 * from the shared Data.autoData at the moment show runs. A loading text stands in until
 * ApiFareEstimate's callbacks replace it with a fare, a range or a failure message. The class
 * keeps no state, so every call builds a new dialog.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * The fares of one vehicle type: what a ride starts at and, with a drop set, the fare estimated
 * for the ride from the pickup to the drop (ApiFareEstimate: the route, then the fare along it;
 * one fare for a shared ride, a range for a ride alone). OK or a tap outside closes it.
 */
public class VehicleFareEstimateDialog {

	/**
	 * The region supplies the title, the fare structure for the starting fare, and the ride type
	 * that picks the pooled flag.
	 */
	public void show(Activity activity, Region region) {
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_vehicle_fare_estimate);
		dialog.findViewById(R.id.relative).setOnClickListener(v -> dialog.dismiss());
		dialog.findViewById(R.id.buttonOk).setOnClickListener(v -> dialog.dismiss());
		TextView textViewVehicleName = dialog.findViewById(R.id.textViewVehicleName);
		textViewVehicleName.setTypeface(Fonts.medium(activity));
		textViewVehicleName.setText(region.getRegionName());
		TextView textViewBaseFare = dialog.findViewById(R.id.textViewBaseFare);
		FareStructure fareStructure = region.getFareStructure();
		// Without a fare structure, the starting-fare line is hidden rather than left blank.
		if (fareStructure == null) {
			textViewBaseFare.setVisibility(View.GONE);
		} else {
			textViewBaseFare.setText(activity.getString(R.string.fares_start_at_format,
					Utils.formatCurrencyAmount(fareStructure.getCurrency(), fareStructure.getFixedFare())));
		}
		TextView textViewFareEstimate = dialog.findViewById(R.id.textViewFareEstimate);
		textViewFareEstimate.setTypeface(Fonts.medium(activity));
		TextView textViewRoute = dialog.findViewById(R.id.textViewRoute);
		// The dialog is shown before any request, so the name and starting fare are visible while
		// the estimate loads.
		dialog.show();

		// Without a drop there is no route. The rider is asked to set one, no request is made, and
		// the route line stays empty.
		if (Data.autoData.getDropLatLng() == null) {
			textViewFareEstimate.setText(R.string.set_drop_for_fare_estimate);
			return;
		}
		textViewFareEstimate.setText(R.string.loading);
		// The flag is 1 only for the POOL ride type and 0 for every other type. It is passed as
		// the pooled flag of the estimate request.
		int isPooled = region.getRideType() == RideTypeValue.POOL.getOrdinal() ? 1 : 0;
		new ApiFareEstimate(activity, new ApiFareEstimate.Callback() {
			@Override
			public void onDirectionsSuccess(List<LatLng> list, String totalDistance, String totalTime, double distance,
											double duration, PromoCoupon promoCoupon) {
				// The route line is filled as soon as directions arrive, before any fare. The
				// format takes the distance text and the time text.
				textViewRoute.setText(activity.getString(R.string.distance_and_time_format, totalDistance, totalTime));
			}

			@Override
			public void onFailure() {
				textViewFareEstimate.setText(R.string.fare_estimate_failed);
			}

			@Override
			public void onNoNetwork() {
				textViewFareEstimate.setText(R.string.connection_lost);
			}

			@Override
			public void onFareRangeSuccess(String currency, String fareMin, String fareMax, double convenienceCharge, double tollCharge) {
				// The range is written as the two formatted amounts joined by a dash. For example,
				// a minimum of 120 and a maximum of 150 show as 120 - 150, each with the currency
				// applied.
				textViewFareEstimate.setText(Utils.formatCurrencyAmount(currency, fareMin) + " - "
						+ Utils.formatCurrencyAmount(currency, fareMax));
			}

			@Override
			public void onFareEstimateFailure() {
				// Estimate and pool failures show the same message as a directions failure.
				onFailure();
			}

			@Override
			public void onPoolSuccess(String currency, double fare, double distance, String totalDistance, double convenienceCharge,
									  String totalTime, int poolFareId, double duration, String text, double tollCharge) {
				textViewFareEstimate.setText(Utils.formatCurrencyAmount(currency, fare));
			}

			@Override
			public void onPoolFailure() {
				onFailure();
			}
		}).getDirectionsAndComputeFare(Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(), isPooled, true,
				region, null, null, "c_fe_vehicle");
	}
}
