/*
 * Drives phone sign-in through SplashNewActivity against a server started fresh for each test. It
 * checks what sign-in leaves behind: Data's user and app data, the stored access token, the status
 * text and the hand-over to HomeActivity. The server answers on its own threads, so each step
 * waits with MainThread.runUntil on a visible layout or on Data.userData. Other tests reuse the
 * saved token, plant a refused one, enter a wrong OTP, and call the static error handlers from
 * another activity.
 */
package product.clicklabs.jugnoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.HomeActivity;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private static final String PHONE = "9876543210";

	private final Context context = RuntimeEnvironment.getApplication();
	private ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// Clears any user left by an earlier test, so the waits on Data.userData only pass after
		// this test signs in.
		Data.clearDataOnLogout();
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
	}

	/** Starts the app as the launcher does. */
	private SplashNewActivity launch() throws Exception {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Checks that the manifest's launcher entry resolves to SplashNewActivity, so the test
		// starts the same screen a real launch does.
		assertEquals(SplashNewActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(SplashNewActivity.class, launcher).setup().get();
	}

	private static boolean shown(SplashNewActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void requestOtp(SplashNewActivity activity) throws InterruptedException {
		// The phone layout appears only after the splash's startup work, so the phone number is
		// typed after it shows.
		MainThread.runUntil(() -> shown(activity, R.id.linearLayoutPhone));
		((EditText) activity.findViewById(R.id.editTextPhone)).setText(PHONE);
		activity.findViewById(R.id.buttonSendOtp).performClick();
		MainThread.runUntil(() -> shown(activity, R.id.linearLayoutOtp));
	}

	private void signInByPhone(SplashNewActivity activity) throws InterruptedException {
		requestOtp(activity);
		((EditText) activity.findViewById(R.id.editTextOtp)).setText(server.otpSentTo(PHONE));
		activity.findViewById(R.id.buttonVerifyOtp).performClick();
		// Sign-in counts as done once Data.userData is filled.
		MainThread.runUntil(() -> Data.userData != null);
	}

	@Test
	public void phoneSignInFillsDataAndKeepsTheToken() throws Exception {
		SplashNewActivity activity = launch();
		signInByPhone(activity);

		assertEquals(PHONE, Data.userData.phoneNo);
		assertFalse(Data.userData.getAccessToken().isEmpty());
		assertEquals("INR", Data.autoData.getCurrency());
		// the stand-in offers cash and Razorpay, and Paytm turned off
		assertEquals(2, MyApplication.getInstance().getWalletCore().getPaymentModeCount());
		// The stored token pair's first element matches the signed-in token, so the token is kept
		// for the next start.
		assertEquals(Data.userData.accessToken, AccessTokenGenerator.getAccessTokenPair(context).first);
		assertEquals(context.getString(R.string.signed_in_as, PHONE),
				((TextView) activity.findViewById(R.id.textViewStatus)).getText().toString());
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// After starting HomeActivity, the splash finishes itself.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theNextStartSignsInWithTheStoredToken() throws Exception {
		signInByPhone(launch());
		String accessToken = Data.userData.accessToken;
		// Clears only the in-memory data; the stored token stays, so the next launch can sign in
		// with it.
		Data.clearDataOnLogout();

		SplashNewActivity activity = launch();
		MainThread.runUntil(() -> Data.userData != null);
		assertEquals(accessToken, Data.userData.accessToken);
		// With a valid stored token, the phone entry is never shown.
		assertFalse(shown(activity, R.id.linearLayoutPhone));
	}

	@Test
	public void aRefusedTokenLeadsBackToPhoneSignIn() throws Exception {
		// Stores a token the server never issued, so the launch's sign-in with it is refused.
		AccessTokenGenerator.saveAccessToken(context, "never-issued", PHONE);

		SplashNewActivity activity = launch();
		MainThread.runUntil(() -> shown(activity, R.id.linearLayoutPhone));
		// The refused token is wiped from storage, leaving an empty string, and no user is set.
		assertEquals("", AccessTokenGenerator.getAccessTokenPair(context).first);
		assertNull(Data.userData);
	}

	@Test
	public void aWrongOtpIsRefused() throws Exception {
		SplashNewActivity activity = launch();
		requestOtp(activity);
		// Picks an OTP that differs from the real one: "1111" when the real OTP is "0000",
		// otherwise "0000".
		String wrongOtp = server.otpSentTo(PHONE).equals("0000") ? "1111" : "0000";
		((EditText) activity.findViewById(R.id.editTextOtp)).setText(wrongOtp);
		activity.findViewById(R.id.buttonVerifyOtp).performClick();

		// Waits until the latest dialog is no longer the progress dialog, that is, until the
		// answer's alert has replaced it.
		MainThread.runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The one-time password is not right", shadowOf(dialog).getMessage().toString());
		assertNull(Data.userData);
	}

	@Test
	public void commonApiErrorsAreHandledForEveryScreen() throws Exception {
		// Signs in first, so there are user data and a stored token for the expiry case to clear.
		signInByPhone(launch());
		// the launcher has handed over to home: another screen of the app takes the answers
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

		JSONObject done = new JSONObject().put("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal());
		// ACTION_COMPLETE is no error, so both handlers return false and leave the screen alone.
		assertFalse(SplashNewActivity.handleCommonApiErrors(activity, done));
		assertFalse(SplashNewActivity.checkIfSessionExpired(activity, done));

		JSONObject shown = new JSONObject().put("flag", ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal())
				.put("error", "Try later");
		// SHOW_ERROR_MESSAGE is handled: the call returns true and shows the answer's "error" text
		// in a dialog.
		assertTrue(SplashNewActivity.handleCommonApiErrors(activity, shown));
		assertEquals("Try later", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		JSONObject expired = new JSONObject().put("flag", ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal());
		// INVALID_ACCESS_TOKEN counts as an expired session: it clears the user and the stored
		// token and restarts SplashNewActivity from the calling screen.
		assertTrue(SplashNewActivity.checkIfSessionExpired(activity, expired));
		assertNull(Data.userData);
		assertEquals("", AccessTokenGenerator.getAccessTokenPair(context).first);
		assertEquals(SplashNewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
