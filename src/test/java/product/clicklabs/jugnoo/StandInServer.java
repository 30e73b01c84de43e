package product.clicklabs.jugnoo;

import android.widget.EditText;

import org.robolectric.Robolectric;

import java.io.IOException;

import apiserver.ApiServer;
import production.movex.customer.R;

/** Test helper: the API server stand-in on a free port, with the app's server URL setting pointed at it. */
public class StandInServer {

	/** The rider the tests sign in as. */
	public static final String PHONE = "9876543210";

	/**
	 * Port 0 asks for a free port, so runs don't clash. The setting is written after start, so it
	 * names the server now running.
	 */
	public static ApiServer start() throws IOException {
		ApiServer server = new ApiServer(0);
		server.start();
		System.setProperty("server.url", server.getUrl());
		return server;
	}

	/**
	 * Clears the setting as well, so a later test can't reach a server that has stopped.
	 */
	public static void stop(ApiServer server) {
		server.stop();
		System.clearProperty("server.url");
	}

	/** Signs in by phone on the launcher, as the rider does. */
	public static void signIn(ApiServer server) throws InterruptedException {
		SplashNewActivity splash = Robolectric.buildActivity(SplashNewActivity.class).setup().get();
		((EditText) splash.findViewById(R.id.editTextPhone)).setText(PHONE);
		splash.findViewById(R.id.buttonSendOtp).performClick();
		MainThread.runUntil(() -> server.otpSentTo(PHONE) != null);
		((EditText) splash.findViewById(R.id.editTextOtp)).setText(server.otpSentTo(PHONE));
		splash.findViewById(R.id.buttonVerifyOtp).performClick();
		// Sign-in counts as done only once the app has stored the user.
		MainThread.runUntil(() -> Data.userData != null);
	}

	/**
	 * The start's steps by which the rider, at the given place, signs in by phone as a new rider,
	 * gives their name and closes the tutorial: home opens there.
	 */
	public static String[] toHome(double latitude, double longitude) {
		return new String[]{"location " + latitude + " " + longitude, "type editTextPhone " + PHONE, "tap buttonSendOtp",
				"type editTextOtp {otpSentTo " + PHONE + "}", "tap buttonVerifyOtp",
				"type etName \"Asha Rao\"", "type etEmail asha@example.com", "tap btnContinue", "tap imageViewClose"};
	}
}
