/*
 * Checks the typed name and e-mail, posts them as the rider's new profile under a loading dialog,
 * and on completion keeps the new name in the in-memory user data before finishing. Skip finishes
 * at once without any request.
 */
package product.clicklabs.jugnoo.tutorials;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.apis.ActionCallback;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;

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
		// The name is checked before the e-mail, so only the first problem is flagged at a time;
		// both are trimmed, so spaces alone count as empty.
		if (TextUtils.isEmpty(name)) {
			etName.setError(getString(R.string.enter_your_name));
			return;
		}
		// An empty string does not match the platform's e-mail pattern, so the e-mail is required
		// as well as the name.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			etEmail.setError(getString(R.string.enter_valid_email));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("updated_user_name", name);
		params.put("updated_user_email", email);
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().updateUserProfile(params, new ActionCallback<SettleUserDebt>(NewUserFlow.this) {
			@Override
			public void onComplete(SettleUserDebt answer) {
				// Only the name is copied into the local user data here; the e-mail is sent but
				// not kept by this screen.
				Data.userData.userName = name;
				finish();
			}
		});
	}
}
