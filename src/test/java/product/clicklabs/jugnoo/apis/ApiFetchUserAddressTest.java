/*
 * Checks how ApiFetchUserAddress fills Data.userData with the rider's saved places. The places are
 * first written to a StandInServer through the same addHomeAndWorkAddress call the add-place
 * screen makes. Callbacks become tags in events, and fetch waits for "finish", which ends every
 * run in these tests whatever came before it. The server address is switched through the
 * server.url system property: a local port with nothing on it forces a failure, and
 * server.getUrl() brings the server back.
 */
package product.clicklabs.jugnoo.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MainThread;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FetchUserAddressResponse;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiFetchUserAddressTest {

	private ApiServer server;
	private final List<String> events = new ArrayList<>();
	private ApiFetchUserAddress api;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		Data.clearDataOnLogout();
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// onRetry and onNoRetry come from the alert that a failed fetch with loading shown puts
		// up; the other methods report the fetch itself.
		api = new ApiFetchUserAddress(activity, new ApiFetchUserAddress.Callback() {
			public void onSuccess() { events.add("success"); }
			public void onFinish() { events.add("finish"); }
			public void onFailure() { events.add("failure"); }
			public void onRetry(View dialogView) { events.add("retry"); }
			public void onNoRetry(View dialogView) { events.add("noRetry"); }
		});
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
	}

	/** Saves a place as the add-place screen does. */
	private void save(String name, String address, double latitude, double longitude) throws InterruptedException {
		HashMap<String, String> params = new HashMap<>();
		// The token is read from Data.userData, so save needs the sign-in done first.
		params.put("access_token", Data.userData.accessToken);
		params.put("name", name);
		params.put("address", address);
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		List<String> saved = new ArrayList<>();
		// The write goes through RestClient, not the class under test. runUntil waits for its
		// success before the next save starts, so the saves reach the server in order.
		RestClient.getApiService().addHomeAndWorkAddress(params, new retrofit.Callback<FetchUserAddressResponse>() {
			public void success(FetchUserAddressResponse response, Response raw) { saved.add(name); }
			public void failure(RetrofitError error) { }
		});
		MainThread.runUntil(() -> !saved.isEmpty());
	}

	private List<String> fetch(boolean showLoading) throws InterruptedException {
		events.clear();
		api.fetch(showLoading);
		// The helper waits for finish rather than for a count, because how many events come before
		// it depends on the outcome.
		MainThread.runUntil(() -> events.contains("finish"));
		return new ArrayList<>(events);
	}

	/**
	 * Each place is formatted with LatLng's own toString, which gives the "lat/lng: (…)" text in
	 * the expected strings.
	 */
	private static List<String> addresses() {
		return Data.userData.getSearchResults().stream()
				.map(place -> place.getName() + ": " + place.getAddress() + " " + place.getLatLng())
				.collect(Collectors.toList());
	}

	@Test
	public void savedPlacesFillUserData() throws Exception {
		StandInServer.signIn(server);
		save("home", "12 Rose Lane", 30.7461, 76.782);
		save("Gym", "Sector 17 Plaza", 30.7398, 76.7827);
		// A second "home" is saved with a new address.
		save("home", "4 Lake Road", 30.742, 76.818);

		// The fetch yields two places, not three: the later home entry replaced the first one, and
		// Gym is expected ahead of it.
		assertEquals(List.of("success", "finish"), fetch(false));
		assertEquals(List.of("Gym: Sector 17 Plaza lat/lng: (30.7398,76.7827)", "home: 4 Lake Road lat/lng: (30.742,76.818)"),
				addresses());
		// The entry at index 1, home, carries REQUEST_CODE_HOME.
		assertEquals(SearchResult.REQUEST_CODE_HOME, Data.userData.getSearchResults().get(1).getPlaceRequestCode());
	}

	@Test
	public void anUnreachableServerIsOfferedAgainAndARefusedTokenSignsOut() throws Exception {
		StandInServer.signIn(server);
		save("work", "IT Park", 30.727, 76.846);
		System.setProperty("server.url", "http://127.0.0.1:1");
		// With showLoading true the failure also leaves an alert showing, and the test presses its
		// positive button next.
		assertEquals(List.of("failure", "finish"), fetch(true));

		// the rider tries again once the server is back
		System.setProperty("server.url", server.getUrl());
		events.clear();
		// The property is reset before the click so the retried fetch reaches the server.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainThread.runUntil(() -> events.contains("finish"));
		// retry fires first, then the repeated fetch succeeds and finishes, and the one saved work
		// place is in userData.
		assertEquals(List.of("retry", "success", "finish"), events);
		assertEquals(1, addresses().size());

		// background refreshes offer nothing; a refused token signs the rider out
		System.setProperty("server.url", "http://127.0.0.1:1");
		// The current dialog is kept so the check after the failed fetch can show that showLoading
		// false put up no new one.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(List.of("failure", "finish"), fetch(false));
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		System.setProperty("server.url", server.getUrl());
		Data.userData.accessToken = "never-issued";
		// A refused token brings neither success nor failure, only finish, and Data.userData is
		// cleared.
		assertEquals(List.of("finish"), fetch(false));
		assertNull(Data.userData);
	}
}
