/*
 * Shows and edits the signed-in rider's name and email, and signs the rider out. onCreate fills
 * the name and phone from Data.userData at once, then reloadProfile asks the server for the
 * profile. ProfileCallback is shared by reload and save: it writes the answered name into
 * Data.userData and into both fields, and raises updateMenuBar. Logging out clears the session and
 * the stored token, then restarts at the splash screen in a fresh task.
 */
package product.clicklabs.jugnoo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.apis.ScreenApiCallback;
import product.clicklabs.jugnoo.fragments.ProfileVerificationFragment;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;
import retrofit.client.Response;

/**
 * The rider's account: their name and email as the server holds them (reload_my_profile), edited
 * (update_user_profile), and logging out. With the extra named after ProfileVerificationFragment
 * set, the profile's verification opens over it.
 */
public class AccountActivity extends AppCompatActivity {

	/** Set when the rider's name changed here: the home screen's drawer shows it again once. */
	public static boolean updateMenuBar;

	private EditText editTextName, editTextEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		editTextName = findViewById(R.id.editTextName);
		editTextEmail = findViewById(R.id.editTextEmail);
		// Only the name and phone are known locally; the email field stays blank until the
		// reload's answer arrives.
		editTextName.setText(Data.userData.userName);
		((TextView) findViewById(R.id.textViewPhone)).setText(Data.userData.phoneNo);
		findViewById(R.id.imageViewBack).setOnClickListener(view -> onBackPressed());
		findViewById(R.id.buttonSave).setOnClickListener(view -> updateProfile());
		findViewById(R.id.buttonLogout).setOnClickListener(view -> logout());
		// Checking savedInstanceState keeps a recreated activity, after a rotation for example,
		// from adding a second verification fragment over the one the fragment manager restores;
		// addToBackStack lets Back close the verification before it leaves the account.
		if (savedInstanceState == null && getIntent().getBooleanExtra(ProfileVerificationFragment.class.getSimpleName(), false)) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frameLayoutVerification, new ProfileVerificationFragment())
					.addToBackStack(null)
					.commit();
		}
		reloadProfile();
	}

	private void reloadProfile() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		// The method itself is the Runnable given to the callback, so running it sends the whole
		// request again.
		RestClient.getApiService().reloadMyProfile(params, new ProfileCallback(this::reloadProfile));
	}

	private void updateProfile() {
		String name = editTextName.getText().toString().trim();
		String email = editTextEmail.getText().toString().trim();
		if (name.isEmpty()) {
			editTextName.setError(getString(R.string.enter_your_name));
			return;
		}
		// The email is optional: an empty one skips the pattern check and is sent as an empty
		// string.
		if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			editTextEmail.setError(getString(R.string.enter_valid_email));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("updated_user_name", name);
		params.put("updated_user_email", email);
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().updateUserProfile(params, new ProfileCallback(this::updateProfile) {
			@Override
			public void onComplete(SettleUserDebt answer, Response response) throws JSONException {
				// super runs first, so Data.userData and the fields hold the answered profile
				// before the toast shows the server's message.
				super.onComplete(answer, response);
				Utils.showToast(AccountActivity.this, answer.getMessage());
			}
		});
	}

	private void logout() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().logoutUser(params, new ScreenApiCallback<SettleUserDebt>(this, this::logout) {
			@Override
			public void onComplete(SettleUserDebt answer, Response response) {
				Data.clearDataOnLogout(AccountActivity.this);
				// NEW_TASK with CLEAR_TASK drops every activity of the task, so Back from the
				// splash screen cannot return to a signed-in screen.
				startActivity(new Intent(AccountActivity.this, SplashNewActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				finish();
			}
		});
	}

	/** Shows the profile the server answers, and takes its name into Data.userData. */
	private class ProfileCallback extends ScreenApiCallback<SettleUserDebt> {

		ProfileCallback(Runnable retry) {
			super(AccountActivity.this, retry);
		}

		@Override
		public void onComplete(SettleUserDebt answer, Response response) throws JSONException {
			JSONObject profile = json(response);
			Data.userData.userName = profile.getString("user_name");
			editTextName.setText(Data.userData.userName);
			editTextEmail.setText(profile.getString("user_email"));
			// Raised on every answer, reload included, whether or not the name differs from
			// before.
			updateMenuBar = true;
		}
	}
}
