/*
 * Tests a group of home-screen calls against a StandInServer after a shared sign-in: wallet
 * balances, cancelling a waiting ride request, turning off emergency mode, and availing and
 * cancelling campaigns. Each helper builds its call with a callback that appends tags to events,
 * and answered waits for the first tag, then returns the list and empties it so the next call
 * starts fresh. Server state is set up through server methods. Each call's effect is read from
 * Data.autoData, Data.userData and Prefs, and the failure message from the alert the call leaves
 * showing, through lastAlert.
 */
package product.clicklabs.jugnoo.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MainThread;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Prefs;

/** The wallet, cancel, emergency and campaign calls of the home screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenApisTest {

	/**
	 * The wallets and requests are created for this number, and the tests expect their effects on
	 * the signed-in rider's data.
	 */
	private static final String PHONE = StandInServer.PHONE;
	/**
	 * Only the campaign avail call takes this point.
	 */
	private static final LatLng MAP_CENTRE = new LatLng(30.7333, 76.7794);

	private ApiServer server;
	private AppCompatActivity activity;
	private final List<String> events = new ArrayList<>();

	@Before
	public void startServerAndSignIn() throws Exception {
		server = StandInServer.start();
		Data.clearDataOnLogout();
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();


		// Every test needs a signed-in rider, so the sign-in runs here once the activity exists.
		StandInServer.signIn(server);
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
	}

	/** Waits for the call's callback; returns the events it caused and starts a new list. */
	private List<String> answered() throws InterruptedException {
		// Waiting for the first event is enough because each call here answers with one callback.
		MainThread.runUntil(() -> !events.isEmpty());
		List<String> answered = new ArrayList<>(events);
		events.clear();
		return answered;
	}

	/** The alert the last call showed (not the loading dialog). */
	private static AlertDialog lastAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog, so this rules out the loading dialog and also requires
		// the alert to still be showing.
		assertTrue(!(dialog instanceof ProgressDialog) && dialog.isShowing());
		return dialog;
	}

	private void cancelRequest() {
		ApiCancelRequest.Companion.cancelRequest(activity, new ApiCancelRequest.Callback() {
			public boolean isFromOtherScreen() { return true; }
			public void onSuccess() { events.add("success"); }
			public void onFailure() { events.add("failure"); }
		});
	}

	private void disableEmergency(String engagementId) {
		new ApiEmergencyDisable(activity, new ApiEmergencyDisable.Callback() {
			public void onSuccess() { events.add("success"); }
			public void onFailure() { events.add("failure"); }
			public void onRetry(View view) { events.add("retry"); }
			public void onNoRetry(View view) { events.add("noRetry"); }
		}).emergencyDisable(engagementId);
	}

	private void availCampaign(int campaignId) {
		new ApiCampaignAvailRequest(activity, new ApiCampaignAvailRequest.Callback() {
			public void onCampaignTextReceived() { events.add("text"); }
			public void onCampaignImageReceived(int type, String actionUrl, String imageUrl, int width, int height) {
				events.add("image " + type + " " + imageUrl + " " + width + "x" + height);
			}
			public void onFailure() { events.add("failure"); }
			public void onRetry(View view) { events.add("retry"); }
			public void onNoRetry(View view) { events.add("noRetry"); }
		}).callCampaignAvailRequest(MAP_CENTRE, campaignId);
	}

	private void cancelCampaign(int campaignId) {
		new ApiCampaignRequestCancel(activity, new ApiCampaignRequestCancel.Callback() {
			public void onSuccess() { events.add("success"); }
			public void onFailure() { events.add("failure"); }
			public void onRetry(View view) { events.add("retry"); }
			public void onNoRetry(View view) { events.add("noRetry"); }
		}).hit(campaignId);
	}

	@Test
	public void walletBalancesFillUserData() throws Exception {
		// Two of the four wallets are credited, so the other two must read 0.
		server.creditWallet(PHONE, "jugnoo_balance", 150);
		server.creditWallet(PHONE, "paytm_balance", 40.5);
		long before = System.currentTimeMillis();

		new ApiFetchWalletBalance(activity, new ApiFetchWalletBalance.Callback() {
			public void onSuccess() { events.add("success"); }
			public void onFinish() { events.add("finish"); }
			public void onRetry(View view) { events.add("retry"); }
		}).getBalance(false);
		MainThread.runUntil(() -> events.contains("finish"));

		assertEquals(List.of("success", "finish"), events);
		assertEquals(150, Data.userData.getJugnooBalance(), 0);
		assertEquals(40.5, Data.userData.getPaytmBalance(), 0);
		assertEquals(0, Data.userData.getMobikwikBalance(), 0);
		assertEquals(0, Data.userData.getFreeChargeBalance(), 0);
		// the home screen asks again only once this time is five minutes old
		assertTrue(Prefs.with(activity).getLong("checkBalanceLastTime", 0) >= before);
	}

	@Test
	public void aWaitingRequestIsCancelledOnce() throws Exception {
		// A waiting request is created and its id stored as the session id; after a successful
		// cancel the session id is empty.
		Data.autoData.setSessionId(server.createPendingRequest(PHONE));
		cancelRequest();
		assertEquals(List.of("success"), answered());
		assertEquals("", Data.autoData.getSessionId());

		// nothing waits any more: the rider is told so and the home screen asks for the ride status
		cancelRequest();
		// The second cancel finds nothing waiting, fails, and leaves an alert.
		assertEquals(List.of("failure"), answered());
		assertEquals("You have no ride request waiting for a driver", shadowOf(lastAlert()).getMessage().toString());
	}

	@Test
	public void emergencyModeIsTurnedOff() throws Exception {
		// Emergency mode is switched on for engagement 41, both through the synchronous API call
		// and in the local pref, so the disable has something to turn off.
		RestClient.getApiService().sendEmergencyAlertSync(Map.of("access_token", Data.userData.accessToken, "engagement_id", "41"));
		Prefs.with(activity).save("sp_emergency_mode_enabled", 1);

		disableEmergency("41");
		assertEquals(List.of("success"), answered());
		// The default here is 1, so reading 0 can only mean the pref was written.
		assertEquals(0, Prefs.with(activity).getInt("sp_emergency_mode_enabled", 1));

		disableEmergency("41");
		assertEquals(List.of("failure"), answered());
		assertEquals("Emergency mode is not on for this ride", shadowOf(lastAlert()).getMessage().toString());
	}

	@Test
	public void aCampaignIsAvailedOnceAndCancelledWhenAvailed() throws Exception {
		// Campaign 7 has no image and 8 has a 400x300 image, which decides whether the text or the
		// image callback fires.
		server.addCampaign(7, "Free ride to the fair", null, 0, 0);
		server.addCampaign(8, "Win a helmet", "http://127.0.0.1/helmet.png", 400, 300);

		availCampaign(7);
		assertEquals(List.of("text"), answered());
		assertEquals("Free ride to the fair", Data.autoData.getCampaigns().getCurrentCampaign().getTitle());
		assertEquals(7, Data.autoData.getCampaigns().getMapCampaign().getCampaignId());
		// A second avail of the same campaign fails.
		availCampaign(7);
		assertEquals(List.of("failure"), answered());
		assertEquals("You have already availed this offer", shadowOf(lastAlert()).getMessage().toString());

		// Cancelling the campaign stored as the map campaign clears it; a second cancel then
		// fails.
		cancelCampaign(Data.autoData.getCampaigns().getMapCampaign().getCampaignId());
		assertEquals(List.of("success"), answered());
		assertNull(Data.autoData.getCampaigns().getMapCampaign());
		cancelCampaign(7);
		assertEquals(List.of("failure"), answered());
		assertEquals("You have not availed this offer", shadowOf(lastAlert()).getMessage().toString());

		availCampaign(8);
		assertEquals(List.of("image 100 http://127.0.0.1/helmet.png 400x300"), answered());
	}

	@Test
	public void aFailedCallOffersToRetry() throws Exception {
		// A pending request is created before the stop so the later cancel has a session to act
		// on.
		Data.autoData.setSessionId(server.createPendingRequest(PHONE));
		server.stop();

		disableEmergency("41");
		// With the server stopped the call fails; the loop waits until the loading dialog has been
		// replaced by the retry alert.
		MainThread.runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The positive button leads to onRetry.
		lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(List.of("retry"), answered());

		// a cancel that is not retried may have left the request waiting
		cancelRequest();
		MainThread.runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// For the cancel call the negative button ends in onFailure rather than onNoRetry.
		lastAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(List.of("failure"), answered());
	}
}
