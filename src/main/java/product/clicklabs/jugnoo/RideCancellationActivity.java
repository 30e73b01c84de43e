package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.apis.ScreenApiCallback;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;
import retrofit.client.Response;

/**
 * Cancels the ride going on (Data.autoData's engagement) for one of the reasons the server gave
 * with it. Once the server has cancelled it the home screen refreshes the ride's state (back to its
 * start) and the screen closes.
 */
public class RideCancellationActivity extends AppCompatActivity {

	/** The screen while it is open, so that the home screen can close it when the ride changes. */
	public static RideCancellationActivity instance;

	private ListView listViewReasons;
	private ArrayList<String> reasons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_cancellation);
		// The home screen reaches this screen through instance to close it.
		instance = this;
		reasons = Data.autoData.getCancellationReasons();
		listViewReasons = findViewById(R.id.listViewReasons);
		listViewReasons.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, reasons));
		findViewById(R.id.imageViewBack).setOnClickListener(view -> finish());
		findViewById(R.id.buttonCancelRide).setOnClickListener(view -> cancelRide());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only cleared while it still points at this screen, so a newer screen created before this
		// one is destroyed stays reachable.
		if (instance == this) {
			instance = null;
		}
	}

	/** Closes the screen: the ride it was to cancel has changed. */
	public void close() {
		finish();
	}

	private void cancelRide() {
		int chosen = listViewReasons.getCheckedItemPosition();
		// With no reason ticked the rider is asked to choose one and nothing is sent.
		if (chosen == ListView.INVALID_POSITION) {
			Utils.showToast(this, getString(R.string.choose_cancellation_reason));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", Data.autoData.getEngagementId());
		// The reason is sent as its text. chosen indexes reasons because the list shows exactly
		// that list.
		params.put("reasons", reasons.get(chosen));
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().cancelRideByCustomer(params, new ScreenApiCallback<SettleUserDebt>(this, this::cancelRide) {
			@Override
			public void onComplete(SettleUserDebt answer, Response response) {
				// When the server gives no message, a default text is shown.
				Utils.showToast(RideCancellationActivity.this, TextUtils.isEmpty(answer.getMessage())
						? getString(R.string.ride_cancelled) : answer.getMessage());
				// appInterruptHandler is null when the home screen is not up; then only this
				// screen closes.
				if (HomeActivity.appInterruptHandler != null) {
					HomeActivity.appInterruptHandler.resetPanel();
				}
				finish();
			}
		});
	}
}
