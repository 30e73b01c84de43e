package product.clicklabs.jugnoo.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MainThread;
import product.clicklabs.jugnoo.apis.ApiEmergencyDisable;
import product.clicklabs.jugnoo.utils.Prefs;
import production.movex.customer.R;

/** The help of a ride: emergency mode on through the emergency screen, off again, ride status sent. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

	/**
	 * The same engagement id goes to the dialog and to every intent it starts.
	 */
	private static final String ENGAGEMENT = "41";

	private ApiServer server;
	private AppCompatActivity activity;
	/**
	 * Callback names in the order they fire; the first test expects exactly two dismissals, so any
	 * other callback firing fails it.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void signIn() throws Exception {
		server = StandInServer.start();
		// Data is cleared before signing in so nothing left by an earlier test carries over.
		Data.clearDataOnLogout();
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		StandInServer.signIn(server);
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
	}

	private int emergencyMode() {
		// Reads 0 while the preference is unset; the tests treat 1 as on and 0 as off.
		return Prefs.with(activity).getInt("sp_emergency_mode_enabled", 0);
	}

	/** Shows the help as HomeActivity.showEmergencyDialog does, and chooses its emergency mode button. */
	private void chooseEmergencyMode() {
		// The stored mode is passed to show, so the second call in the first test, made with mode
		// 1, is expected to reach onEmergencyDisable instead of starting the screen again.
		Dialog dialog = new EmergencyDialog(activity, ENGAGEMENT, new EmergencyDialog.CallBack() {
			public void onDialogClose(View view) { events.add("close"); }
			public void onSendRideStatusClick(View view) { events.add("status"); }
			public void onEnableEmergencyModeClick(View view) {
				// The test launches this intent itself, from the started-activity record, because
				// Robolectric does not start the activity.
				activity.startActivity(new Intent(activity, EmergencyActivity.class)
						.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal())
						.putExtra("engagement_id", ENGAGEMENT)
						.putExtra("driver_id", "driver-7"));
			}
			public void onInAppSupportClick(View view) { events.add("support"); }
			public void onDismiss() { events.add("dismiss"); }
			public void onEmergencyDisable(String engagementId) {
				new ApiEmergencyDisable(activity, new ApiEmergencyDisable.Callback() {
					public void onSuccess() { new EmergencyDisableDialog(activity).show(); }
					public void onFailure() { events.add("failure"); }
					public void onRetry(View view) { events.add("retry"); }
					public void onNoRetry(View view) { events.add("noRetry"); }
				}).emergencyDisable(engagementId);
			}
		}).show(emergencyMode());
		dialog.findViewById(R.id.buttonEmergencyMode).performClick();
		// Choosing the button is expected to close the dialog before its callback's work is
		// checked.
		assertFalse(dialog.isShowing());
	}

	private static String text(AppCompatActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theAlarmIsRaisedOnTheServerAndTurnedOff() throws Exception {
		chooseEmergencyMode();
		Intent started = shadowOf(activity).getNextStartedActivity();
		EmergencyActivity screen = Robolectric.buildActivity(EmergencyActivity.class, started).setup().get();
		assertEquals("Emergency mode", text(screen, R.id.textViewTitle));
		// The server's answer arrives asynchronously, so the main thread runs until the preference
		// shows the mode on.
		MainThread.runUntil(() -> emergencyMode() == 1);
		assertEquals(screen.getString(R.string.emergency_mode_on_message), text(screen, R.id.textViewMessage));
		screen.findViewById(R.id.buttonAction).performClick();
		// With the mode on, the action button dials 100.
		assertEquals("tel:100", shadowOf(screen).getNextStartedActivity().getDataString());

		// the help now offers to turn it off; the server had it on, and says when it is off
		chooseEmergencyMode();
		// Waits for the disable call to succeed and set the mode back to 0.
		MainThread.runUntil(() -> emergencyMode() == 0);
		Dialog told = ShadowDialog.getLatestDialog();
		assertTrue(told.isShowing());
		assertEquals("Emergency mode disabled", ((TextView) told.findViewById(R.id.textViewTitle)).getText().toString());
		// One dismissal for each of the two dialogs and nothing else: no failure, retry or status
		// events.
		assertEquals(List.of("dismiss", "dismiss"), events);
	}

	@Test
	public void theRideStatusIsSentWhenTheRiderAsks() throws Exception {
		Intent intent = new Intent(activity, EmergencyActivity.class)
				.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.SEND_RIDE_STATUS.getOrdinal())
				.putExtra("engagement_id", ENGAGEMENT);
		EmergencyActivity screen = Robolectric.buildActivity(EmergencyActivity.class, intent).setup().get();
		assertEquals("Send ride status", text(screen, R.id.textViewTitle));

		screen.findViewById(R.id.buttonAction).performClick();
		// The action button is hidden once the server has the status, which is the signal to stop
		// waiting.
		MainThread.runUntil(() -> screen.findViewById(R.id.buttonAction).getVisibility() == View.GONE);
		assertEquals("Your ride status has been sent to your emergency contacts", text(screen, R.id.textViewMessage));
		// Sending the status leaves emergency mode off.
		assertEquals(0, emergencyMode());
	}

	@Test
	public void anAlarmTheServerRefusesIsShownAsNotRaised() throws Exception {
		Intent intent = new Intent(activity, EmergencyActivity.class)
				.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal())
				.putExtra("engagement_id", "");
		EmergencyActivity screen = Robolectric.buildActivity(EmergencyActivity.class, intent).setup().get();
		MainThread.runUntil(() -> text(screen, R.id.textViewMessage).equals(screen.getString(R.string.emergency_alert_failed)));
		assertEquals(0, emergencyMode());
	}
}
