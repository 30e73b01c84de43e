/*
 * Shows a ride's route and fare estimate and lets the rider book it. onCreate reads the pickup,
 * drop and region from the intent and starts ApiFareEstimate with this activity as its callback.
 * The route answer fills the route text, while the fare-range, pool and failure answers each
 * overwrite the fare text. Book only returns RESULT_OK, with no data.
 */
package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.List;

import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * The fare of a ride of the region handed (extra "region", JSON) from the pickup to the drop
 * handed ("pickup_latitude", "drop_latitude"... and their addresses): the route's length and time
 * and the fare range the server works out. Without a drop it tells the rider to choose one. "Book"
 * comes back to the home screen with RESULT_OK, which requests the ride.
 */
public class FareEstimateActivity extends AppCompatActivity implements ApiFareEstimate.Callback {

	private TextView textViewRoute, textViewFare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fare_estimate);
		textViewRoute = findViewById(R.id.textViewRoute);
		textViewFare = findViewById(R.id.textViewFare);
		((TextView) findViewById(R.id.textViewPickup)).setText(getIntent().getStringExtra("pickup_location_address"));
		findViewById(R.id.imageViewBack).setOnClickListener(view -> finish());
		View buttonBook = findViewById(R.id.buttonBook);
		buttonBook.setOnClickListener(view -> {
			setResult(RESULT_OK);
			finish();
		});
		// Whether there is a drop is judged by drop_latitude alone; without it no request is made
		// and Book stays hidden.
		if (!getIntent().hasExtra("drop_latitude")) {
			textViewFare.setText(R.string.choose_drop_for_fare);
			buttonBook.setVisibility(View.GONE);
			return;
		}
		((TextView) findViewById(R.id.textViewDrop)).setText(getIntent().getStringExtra("drop_location_address"));
		// A missing coordinate extra reads as 0.
		LatLng pickup = new LatLng(getIntent().getDoubleExtra("pickup_latitude", 0), getIntent().getDoubleExtra("pickup_longitude", 0));
		LatLng drop = new LatLng(getIntent().getDoubleExtra("drop_latitude", 0), getIntent().getDoubleExtra("drop_longitude", 0));
		Region region = new Gson().fromJson(getIntent().getStringExtra("region"), Region.class);
		// Loading stays shown until one of the callbacks below replaces it.
		textViewFare.setText(R.string.loading);
		// Passes this activity twice: as the context and as the Callback that receives the answers
		// below.
		new ApiFareEstimate(this, this).getDirectionsAndComputeFare(pickup, drop, 0, true, region, null, null, "c_fe_screen");
	}

	@Override
	public void onDirectionsSuccess(List<LatLng> list, String totalDistance, String totalTime, double distance, double duration,
									PromoCoupon promoCoupon) {
		// Distance and time arrive as ready strings and go into the route_distance_time format
		// unchanged.
		textViewRoute.setText(getString(R.string.route_distance_time, totalDistance, totalTime));
	}

	@Override
	public void onFailure() {
		textViewFare.setText(R.string.no_route_found);
	}

	@Override
	public void onNoNetwork() {
		textViewFare.setText(R.string.connection_lost);
	}

	@Override
	public void onFareRangeSuccess(String currency, String fareMin, String fareMax, double convenienceCharge, double tollCharge) {
		// The range shows as the minimum and maximum, each formatted with the currency and joined
		// by a dash.
		textViewFare.setText(Utils.formatCurrencyAmount(currency, fareMin) + " - " + Utils.formatCurrencyAmount(currency, fareMax));
		// The convenience charge goes on a new line only when it is above zero.
		if (convenienceCharge > 0) {
			textViewFare.append("\n" + getString(R.string.plus_convenience_charge, Utils.formatCurrencyAmount(currency, convenienceCharge)));
		}
	}

	@Override
	public void onFareEstimateFailure() {
		textViewFare.setText(R.string.fare_not_found);
	}

	@Override
	public void onPoolSuccess(String currency, double fare, double distance, String totalDistance, double convenienceCharge,
							  String totalTime, int poolFareId, double duration, String text, double tollCharge) {
		// A pool answer has one fare, so a single amount replaces the range.
		textViewFare.setText(Utils.formatCurrencyAmount(currency, fare));
	}

	@Override
	public void onPoolFailure() {
		// A pool failure shows the same message as a failed fare estimate.
		onFareEstimateFailure();
	}
}
