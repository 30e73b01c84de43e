/*
 * Fetches the rider's savings once, as the screen is made, and puts the server's text into a
 * single view. A loading dialog covers the call, and both the success and the failure callback
 * take it down before they touch the view.
 */
package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FetchSubscriptionSavingsResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The rider's Star subscription (opened by its deep link): what it has saved them so far, as the
 * server's savings meter tells it (get_savings_meter_reading).
 */
public class JugnooStarSubscribedActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jugnoo_star);
		TextView tvStarSavings = findViewById(R.id.tvStarSavings);
		HashMap<String, String> params = new HashMap<>();
		// Needs a signed-in rider, as Data.userData is read here while the screen opens.
		params.put("access_token", Data.userData.accessToken);
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().getSavingsMeterReading(params, new Callback<FetchSubscriptionSavingsResponse>() {
			@Override
			public void success(FetchSubscriptionSavingsResponse answer, Response response) {
				DialogPopup.dismissLoadingDialog();
				// Only when checkIfTrivialAPIErrors returns false is the text shown: the message,
				// or the error when the message is null.
				if (!SplashNewActivity.checkIfTrivialAPIErrors(JugnooStarSubscribedActivity.this, answer.getFlag(),
						answer.getError(), answer.getMessage())) {
					tvStarSavings.setText(answer.getMessage() != null ? answer.getMessage() : answer.getError());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				// With no answer, the view shows the lost-connection text in place of a saving.
				tvStarSavings.setText(R.string.connection_lost);
			}
		});
	}
}
