package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import production.movex.customer.R;

/**
 * The start (README): runs the app the way a device does, from its launcher intent, under
 * Robolectric against the API server stand-in, and prints what the screen shows. It signs in by
 * phone (the setting "phone", 9876543210 by default), then starts the app again, which signs in
 * with the stored token. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = new ApiServer(Integer.getInteger("server.port", 8090));
		server.start();
		System.setProperty("server.url", server.getUrl());
		try {
			String phone = System.getProperty("phone", "9876543210");
			Activity activity = launch("first start, no stored token");
			((EditText) activity.findViewById(R.id.editTextPhone)).setText(phone);
			activity.findViewById(R.id.buttonSendOtp).performClick();
			MainThread.runUntil(() -> activity.findViewById(R.id.linearLayoutOtp).getVisibility() == View.VISIBLE);
			show(activity, "one-time password requested for " + phone);
			((EditText) activity.findViewById(R.id.editTextOtp)).setText(server.otpSentTo(phone));
			activity.findViewById(R.id.buttonVerifyOtp).performClick();
			MainThread.runUntil(() -> Data.userData != null);
			show(activity, "signed in by phone");

			Data.clearDataOnLogout();
			launch("second start, signed in with the stored token");
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(String when) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcherClass =
				(Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
		MainThread.runUntil(() -> !((TextView) activity.findViewById(R.id.textViewStatus)).getText().toString()
				.equals(activity.getString(R.string.signing_in)));
		show(activity, when);
		return activity;
	}

	private static void show(Activity activity, String when) {
		System.out.println("\n=== " + activity.getClass().getSimpleName() + ": " + when);
		printVisibleTexts(activity.getWindow().getDecorView());
		System.out.println("    Data.userData: " + (Data.userData == null ? "null"
				: "user_id=" + Data.userData.userId + " phone_no=" + Data.userData.phoneNo
				+ " access_token=" + Data.userData.accessToken)
				+ "; Data.autoData: " + (Data.autoData == null ? "null" : "currency=" + Data.autoData.getCurrency()));
	}

	private static void printVisibleTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
			String text = textView.getText().length() > 0 ? textView.getText().toString()
					: "(" + textView.getHint() + ")";
			System.out.println("    [" + kind + "] " + text);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printVisibleTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
