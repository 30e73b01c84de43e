package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import production.movex.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The launcher: signs in with the stored access token, or else by phone number and OTP, fills
 * {@link Data} from the server's answer with the rider's position at sign-in, and opens the home
 * screen, which then brings back a ride the rider has under way.
 */
public class SplashNewActivity extends AppCompatActivity {

	private static final String TAG = SplashNewActivity.class.getSimpleName();

	private TextView textViewStatus;
	private LinearLayout linearLayoutPhone, linearLayoutOtp;
	private EditText editTextPhone, editTextOtp;
	private LocationFetcher locationFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		textViewStatus = findViewById(R.id.textViewStatus);
		linearLayoutPhone = findViewById(R.id.linearLayoutPhone);
		linearLayoutOtp = findViewById(R.id.linearLayoutOtp);
		editTextPhone = findViewById(R.id.editTextPhone);
		editTextOtp = findViewById(R.id.editTextOtp);
		Button buttonSendOtp = findViewById(R.id.buttonSendOtp);
		Button buttonVerifyOtp = findViewById(R.id.buttonVerifyOtp);
		buttonSendOtp.setOnClickListener(v -> generateLoginOtp());
		buttonVerifyOtp.setOnClickListener(v -> verifyOtp());

		// The rider's position at sign-in: the last one known, then each fix while signing in
		Data.loginLatitude = LocationFetcher.getSavedLatitude(this);
		Data.loginLongitude = LocationFetcher.getSavedLongitude(this);
		locationFetcher = new LocationFetcher(this);
		// Each fix replaces the sign-in position, so a later sign-in call sends the newest one.
		locationFetcher.requestUpdates(location -> {
			Data.loginLatitude = location.getLatitude();
			Data.loginLongitude = location.getLongitude();
		}, 10000);

		Pair<String, String> accessTokenPair = AccessTokenGenerator.getAccessTokenPair(this);
		// An empty token means none is stored, so the rider signs in by phone.
		if (accessTokenPair.first.isEmpty()) {
			showPhoneSignIn();
		} else {
			loginUsingAccessToken(accessTokenPair.first);
		}
	}

	private void showPhoneSignIn() {
		textViewStatus.setText(R.string.sign_in_with_phone);
		linearLayoutPhone.setVisibility(View.VISIBLE);
		linearLayoutOtp.setVisibility(View.GONE);
	}

	private void loginUsingAccessToken(String accessToken) {
		// Both inputs stay hidden while the stored token is tried; a refusal brings back the phone
		// input.
		linearLayoutPhone.setVisibility(View.GONE);
		linearLayoutOtp.setVisibility(View.GONE);
		textViewStatus.setText(R.string.signing_in);
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", accessToken);
		params.put("client_id", Config.getAutosClientId());
		putLoginLocation(params);
		RestClient.getApiService().loginUsingAccessToken(params, new LoginCallback() {
			@Override
			void onAnswer(JSONObject jObj, int flag) throws Exception {
				if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
					onSignedIn(jObj);
				} else {
					// A refused token is dropped; either way the phone sign-in takes over.
					if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() == flag) {
						AccessTokenGenerator.clearAccessToken(SplashNewActivity.this);
					} else {
						// Any other refusal shows the server's message before the phone input.
						DialogPopup.alertPopup(SplashNewActivity.this, "", JSONParser.getServerMessage(jObj));
					}
					showPhoneSignIn();
				}
			}
		});
	}

	private void generateLoginOtp() {
		HashMap<String, String> params = new HashMap<>();
		// The OTP input shows only once the server accepts this number.
		params.put("phone_no", editTextPhone.getText().toString().trim());
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().generateLoginOtpV4(params, new LoginCallback() {
			@Override
			void onAnswer(JSONObject jObj, int flag) {
				if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
					textViewStatus.setText(JSONParser.getServerMessage(jObj));
					linearLayoutOtp.setVisibility(View.VISIBLE);
				} else {
					DialogPopup.alertPopup(SplashNewActivity.this, "", JSONParser.getServerMessage(jObj));
				}
			}
		});
	}

	private void verifyOtp() {
		HashMap<String, String> params = new HashMap<>();
		params.put("phone_no", editTextPhone.getText().toString().trim());
		params.put("login_otp", editTextOtp.getText().toString().trim());
		params.put("client_id", Config.getAutosClientId());
		// The position is read when the call is made, not when the screen opened.
		putLoginLocation(params);
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().verifyOtpV4(params, new LoginCallback() {
			@Override
			void onAnswer(JSONObject jObj, int flag) throws Exception {
				// On refusal both inputs stay as they are, so the rider can correct the OTP and
				// send again.
				if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
					onSignedIn(jObj);
				} else {
					DialogPopup.alertPopup(SplashNewActivity.this, "", JSONParser.getServerMessage(jObj));
				}
			}
		});
	}

	/** Where the rider signs in from: the answer tells the rides offered there. */
	private static void putLoginLocation(HashMap<String, String> params) {
		params.put("latitude", String.valueOf(Data.loginLatitude));
		params.put("longitude", String.valueOf(Data.loginLongitude));
	}

	private void onSignedIn(JSONObject jObj) throws Exception {
		// An exception while reading the sign-in data reaches LoginCallback.success, which shows a
		// server error and keeps this screen open.
		JSONParser.parseAccessTokenLoginData(this, jObj);
		linearLayoutPhone.setVisibility(View.GONE);
		linearLayoutOtp.setVisibility(View.GONE);
		textViewStatus.setText(getString(R.string.signed_in_as, Data.userData.phoneNo));
		// The home screen asks the server for the rider's state (a request or ride under way) once
		// its map is up, as it does when the app switches back to it.
		Prefs.with(this).save("state_restore_needed", 1);
		Bundle appSwitchBundle = new Bundle();
		appSwitchBundle.putBoolean("internal_app_switch", true);
		startActivity(new Intent(this, HomeActivity.class).putExtra("app_switch_bundle", appSwitchBundle));
		// Finished so that going back from the home screen does not return to sign-in.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the updates so the listener no longer writes the sign-in position after this
		// screen is gone.
		locationFetcher.stopUpdates();
		super.onDestroy();
	}

	/**
	 * The sign-in calls' common part: reads the raw answer and hands on its flag; a failed call
	 * or an unreadable answer is told to the user.
	 */
	private abstract class LoginCallback implements Callback<LoginResponse> {

		abstract void onAnswer(JSONObject jObj, int flag) throws Exception;

		@Override
		public void success(LoginResponse loginResponse, Response response) {
			// Dismissed first on every path, since each one either shows an alert or leaves the
			// screen.
			DialogPopup.dismissLoadingDialog();
			try {
				// The answer is read from the raw body, not from loginResponse. A body that is not
				// a TypedByteArray throws and is reported as a server error.
				JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
				// An answer without a numeric "flag" throws a JSONException and ends in the server
				// error alert.
				onAnswer(jObj, jObj.getInt("flag"));
			} catch (Exception e) {
				Log.e(TAG, "sign-in answer: " + e);
				DialogPopup.alertPopup(SplashNewActivity.this, "", getString(R.string.server_error));
			}
		}

		@Override
		public void failure(RetrofitError error) {
			DialogPopup.dismissLoadingDialog();
			Log.e(TAG, "sign-in call: " + error);
			DialogPopup.alertPopup(SplashNewActivity.this, "", getString(R.string.connection_lost));
		}
	}

	/**
	 * Handles an expired session: the user is signed out and sent back here. Returns whether the
	 * answer was one.
	 */
	public static boolean checkIfSessionExpired(Activity activity, JSONObject jObj) {
		// A missing or non-numeric flag reads as 0.
		if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() == jObj.optInt("flag")) {
			logoutOnSessionExpired(activity);
			return true;
		}
		return false;
	}

	/**
	 * Handles the answers every screen treats alike: an expired session signs out, and an error or
	 * a message for the user is shown. Returns whether the answer was one of them.
	 */
	public static boolean checkIfTrivialAPIErrors(Activity activity, int flag, String error, String message) {
		// An expired session is checked first, so it signs out even if the answer also carries an
		// error or message.
		if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() == flag) {
			logoutOnSessionExpired(activity);
			return true;
		} else if (ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal() == flag) {
			DialogPopup.alertPopup(activity, "", error);
			return true;
		} else if (ApiResponseFlags.SHOW_MESSAGE.getOrdinal() == flag) {
			DialogPopup.alertPopup(activity, "", message);
			return true;
		}
		return false;
	}

	public static boolean handleCommonApiErrors(Activity activity, JSONObject jObj) {
		// A missing error or message shows an alert with empty text.
		return checkIfTrivialAPIErrors(activity, jObj.optInt("flag"), jObj.optString("error", ""),
				jObj.optString("message", ""));
	}

	private static void logoutOnSessionExpired(Activity activity) {
		// Data is cleared before the sign-in screen starts, so it cannot sign in with the old
		// token.
		Data.clearDataOnLogout(activity);
		Intent intent = new Intent(activity, SplashNewActivity.class);
		// The whole back stack is cleared, so no screen of the ended session stays under sign-in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
