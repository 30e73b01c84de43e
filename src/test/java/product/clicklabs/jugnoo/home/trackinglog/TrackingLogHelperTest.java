/*
 * Checks that TrackingLogHelper records the passenger screen modes of a ride under its engagement
 * id, keeps them in Prefs under tracking_logs, and sends them to a local server that lists what it
 * received for engagement 101. Each test clears logged-in data, signs in, and sets engagement 101
 * before making a helper. A repeated mode is expected to be recorded once, a refused sync to keep
 * its logs for the next sync, and a mode set with no engagement id to be dropped.
 */
package product.clicklabs.jugnoo.home.trackinglog;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MainThread;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.utils.Prefs;

@RunWith(RobolectricTestRunner.class)
public class TrackingLogHelperTest {

	private ApiServer server;
	private AppCompatActivity activity;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		Data.clearDataOnLogout();
		StandInServer.signIn(server);
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// The engagement id that every trackingLogOf lookup below uses.
		Data.autoData.setEngagementId("101");
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
	}

	private List<Integer> modesTaken() {
		// Reads the mode of each entry the server received, in the order they arrived.
		return server.trackingLogOf("101").stream().map(entry -> entry.get("mode").getAsInt()).collect(Collectors.toList());
	}

	@Test
	public void rideModesAreSyncedOnceEach() throws Exception {
		TrackingLogHelper helper = new TrackingLogHelper(activity);
		helper.setMode(PassengerScreenMode.P_REQUEST_FINAL, Data.userData.userId);
		// The same mode set twice in a row is expected to produce one entry.
		helper.setMode(PassengerScreenMode.P_REQUEST_FINAL, Data.userData.userId);
		helper.setMode(PassengerScreenMode.P_DRIVER_ARRIVED, Data.userData.userId);
		helper.syncLogs();
		// taken by the server, then dropped from those kept
		MainThread.runUntil(() -> modesTaken().size() == 2
				&& "{}".equals(Prefs.with(activity).getString("tracking_logs", "")));
		JsonObject first = server.trackingLogOf("101").get(0);
		assertEquals(Data.userData.userId, first.get("user_id").getAsString());

		// a new home screen's helper finds only what was not synced yet
		TrackingLogHelper next = new TrackingLogHelper(activity);
		next.setMode(PassengerScreenMode.P_IN_RIDE, Data.userData.userId);
		next.syncLogs();
		MainThread.runUntil(() -> modesTaken().size() >= 3);
		// The three mode values received, in order: the two from the first helper and then
		// P_IN_RIDE. Neither of the first two was sent again.
		assertEquals(List.of(3, 4, 5), modesTaken());
	}

	@Test
	public void refusedLogsAreKeptForTheNextSync() throws Exception {
		TrackingLogHelper helper = new TrackingLogHelper(activity);
		helper.setMode(PassengerScreenMode.P_REQUEST_FINAL, Data.userData.userId);
		String accessToken = Data.userData.accessToken;
		// The invalid token makes the server refuse this sync; it is restored right after so later
		// syncs can succeed.
		Data.userData.accessToken = "expired";
		helper.syncLogs();
		Data.userData.accessToken = accessToken;
		// while the refused call is out no other is made for the ride; after it, one is
		MainThread.runUntil(() -> {
			helper.syncLogs();
			return !modesTaken().isEmpty();
		});
		// One entry only: the refused mode reached the server once, on the retry.
		assertEquals(List.of(3), modesTaken());
	}

	@Test
	public void nothingIsWrittenDownWithoutARide() throws Exception {
		// With an empty engagement id, the P_INITIAL mode set next is expected to be dropped,
		// leaving only the mode set after 101 is restored.
		Data.autoData.setEngagementId("");
		TrackingLogHelper helper = new TrackingLogHelper(activity);
		helper.setMode(PassengerScreenMode.P_INITIAL, Data.userData.userId);
		Data.autoData.setEngagementId("101");
		helper.setMode(PassengerScreenMode.P_REQUEST_FINAL, Data.userData.userId);
		helper.syncLogs();
		MainThread.runUntil(() -> !modesTaken().isEmpty());
		assertEquals(List.of(3), modesTaken());
	}
}
