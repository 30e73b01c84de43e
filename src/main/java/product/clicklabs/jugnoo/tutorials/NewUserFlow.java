package product.clicklabs.jugnoo.tutorials;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A new rider's first step after signing up: their name and e-mail go to their profile
 * (update_user_profile). They may skip it; either way the home screen follows.
 */
public class NewUserFlow extends AppCompatActivity {

	private EditText etName, etEmail;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_flow);
		etName = findViewById(R.id.etName);
		etEmail = findViewById(R.id.etEmail);
		findViewById(R.id.btnContinue).setOnClickListener(view -> saveProfile());
		findViewById(R.id.btnSkip).setOnClickListener(view -> finish());
	}

	private void saveProfile() {
		String name = etName.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			etName.setError(getString(R.string.enter_your_name));
			return;
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			etEmail.setError(getString(R.string.enter_valid_email));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("updated_user_name", name);
		params.put("updated_user_email", email);
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().updateUserProfile(params, new Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt answer, Response response) {
				DialogPopup.dismissLoadingDialog();
				if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == answer.getFlag()) {
					finish();
				} else if (!SplashNewActivity.checkIfTrivialAPIErrors(NewUserFlow.this, answer.getFlag(),
						answer.getError(), answer.getMessage())) {
					DialogPopup.alertPopup(NewUserFlow.this, "", answer.getError());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				DialogPopup.alertPopup(NewUserFlow.this, "", getString(R.string.connection_lost));
			}
		});
	}
}
