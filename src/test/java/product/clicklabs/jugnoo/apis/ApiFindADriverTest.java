/*
 * Exercises ApiFindADriver, which finds drivers near a pickup, against a StandInServer on which
 * drivers of region 1 or 3 are placed north of the pickup. Each callback is logged as a tag in
 * events, and find waits for "finish", which closes every call in these tests. The answer is read
 * back through Data.autoData and Data.userData, what was sent through api.getParams(), and when a
 * new call is due through isRefreshRequired. Calls share one api instance, so a later call can
 * react to the previous answer, such as a changed fare factor or a moved pickup.
 */
package product.clicklabs.jugnoo.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MainThread;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.Region;

@RunWith(RobolectricTestRunner.class)
public class ApiFindADriverTest {

	/** The pickup, and points north of it: about 300 m, 1 km and 10 km (a degree is ~111 km). */
	private static final LatLng PICKUP = new LatLng(30.7333, 76.7794);
	/**
	 * Latitude offsets: 0.0027° × 111 km ≈ 300 m, 0.009° ≈ 1 km, 0.09° ≈ 10 km.
	 */
	private static final double M300 = 0.0027, KM1 = 0.009, KM10 = 0.09;
	/**
	 * The region ids that placeDriver takes for each driver.
	 */
	private static final int AUTO = 1, CAR = 3;

	private ApiServer server;
	private AppCompatActivity activity;
	private final List<String> events = new ArrayList<>();
	private ApiFindADriver api;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		Data.clearDataOnLogout();
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// The second constructor argument is null. onMenuUpdated ignores the list and only records
		// that one arrived.
		api = new ApiFindADriver(activity, null, new ApiFindADriver.Callback() {
			public void onPreExecute() { events.add("preExecute"); }
			public void onSuccess() { events.add("success"); }
			public void onFailure() { events.add("failure"); }
			public void onFinish() { events.add("finish"); }
			public void onFareUpdated(boolean isFareUpdated) { events.add("fareUpdated " + isFareUpdated); }
			public void onProceedToRequest(boolean fareAvailable, boolean pickupAddressChanged) {
				events.add("proceed " + fareAvailable + " " + pickupAddressChanged);
			}
			public void onUserDataChanged() { events.add("userDataChanged"); }
			public void onMenuUpdated(ArrayList<MenuInfo> menuInfoList) { events.add("menu"); }
		});
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
	}

	/** Asks as the home screen does and waits for the call to finish; returns its events. */
	private List<String> find(String accessToken, LatLng pickup, Region region, boolean proceedToRequest) throws InterruptedException {
		events.clear();
		// Only the token, pickup, region and proceedToRequest vary; every other argument stays
		// fixed at null, 0 or false.
		api.findADriverCall(accessToken, pickup, null, 0, 0, region, false, proceedToRequest, false, null, false);
		MainThread.runUntil(() -> events.contains("finish"));
		return new ArrayList<>(events);
	}

	private static List<String> ids(List<DriverInfo> drivers) {
		return drivers.stream().map(driver -> driver.userId).collect(Collectors.toList());
	}

	@Test
	public void nearbyDriversAndRegionsFillAutoData() throws Exception {
		StandInServer.signIn(server);
		server.placeDriver("car-1km", PICKUP.latitude + KM1, PICKUP.longitude, CAR);
		server.placeDriver("auto-10km", PICKUP.latitude + KM10, PICKUP.longitude, AUTO);
		// The drivers are placed in a different order from the one expected, so the expected list
		// shows the answer does not follow placement order.
		server.placeDriver("auto-300m", PICKUP.latitude + M300, PICKUP.longitude, AUTO);

		// The first call, made with no region, brings userDataChanged and the menu before success.
		assertEquals(List.of("preExecute", "userDataChanged", "menu", "success", "finish"),
				find(Data.userData.accessToken, PICKUP, null, false));
		// The auto 10 km away is left out, and the two nearer drivers come nearest first.
		assertEquals(List.of("auto-300m", "car-1km"), ids(Data.autoData.getDriverInfos()));
		assertEquals("1", Data.autoData.getDriverInfos().get(0).getEta());
		List<Region> regions = Data.autoData.getRegions();
		assertEquals(List.of("Auto", "Bike", "Car"), regions.stream().map(Region::getRegionName).collect(Collectors.toList()));
		assertEquals("1", regions.get(0).getEta());
		// Bike has no driver near enough, so its eta is empty; Auto and Car take the eta of their
		// listed driver.
		assertEquals("", regions.get(1).getEta());
		assertEquals(Data.autoData.getDriverInfos().get(1).getEta(), regions.get(2).getEta());
		assertEquals("INR", regions.get(2).getFareStructure().getCurrency());
		assertEquals("Rides", Data.autoData.getServiceName());
		assertTrue(Data.autoData.isServiceAvailable());
		assertEquals(1, Data.userData.getCurrentCity());

		// the rider chose the car and asks for a ride: the car's region is sent, and the request may go on
		assertEquals(List.of("preExecute", "menu", "success", "proceed true false", "finish"),
				find(Data.userData.accessToken, PICKUP, regions.get(2), true));
		// getParams gives the last request's parameters as strings.
		assertEquals(regions.get(2).getRegionId() + "", api.getParams().get("region_id"));
		assertEquals(PICKUP.latitude + "", api.getParams().get("latitude"));
	}

	@Test
	public void aRequestWaitsWhenTheFaresChanged() throws Exception {
		StandInServer.signIn(server);
		find(Data.userData.accessToken, PICKUP, null, false);
		Region auto = Data.autoData.getRegions().get(0);

		// With factor 1.5 the call reports fareUpdated true and 1.5 is stored in autoData; with
		// factor 1 again it reports false.
		server.setFareFactor(1.5);
		assertTrue(find(Data.userData.accessToken, PICKUP, auto, true).contains("fareUpdated true"));
		assertEquals(1.5, Data.autoData.getFareFactor(), 0);
		server.setFareFactor(1);
		assertTrue(find(Data.userData.accessToken, PICKUP, auto, true).contains("fareUpdated false"));

		// the pickup moved from the last answer's: the rider is asked about it
		LatLng moved = new LatLng(PICKUP.latitude + M300, PICKUP.longitude);
		// A pickup about 300 m from the last call's sets pickupAddressChanged true.
		assertTrue(find(Data.userData.accessToken, moved, auto, true).contains("proceed true true"));
	}

	@Test
	public void failuresAndARefusedTokenAreHandled() throws Exception {
		StandInServer.signIn(server);
		Region notOffered = new Gson().fromJson("{\"region_id\":99}", Region.class);
		// Region 99 is answered with failure, between preExecute and finish.
		assertEquals(List.of("preExecute", "failure", "finish"), find(Data.userData.accessToken, PICKUP, notOffered, false));

		// a refused token signs the rider out and opens the launcher instead
		assertEquals(List.of("preExecute", "finish"), find("never-issued", PICKUP, null, false));
		assertNull(Data.userData);
		assertEquals(SplashNewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		server.stop();
		// Once the server is stopped, any token ends in failure.
		assertEquals(List.of("preExecute", "failure", "finish"), find("any", PICKUP, null, false));
	}

	@Test
	public void refreshIsRequiredForAFarPickupOrAnOldAnswer() throws Exception {
		StandInServer.signIn(server);
		// Before any answer a refresh is needed.
		assertTrue(api.isRefreshRequired(PICKUP));
		find(Data.userData.accessToken, PICKUP, null, false);

		// About 111 m from the answered pickup does not need a refresh, while 300 m does; idling
		// the main looper for 61 s makes even the same pickup need one.
		assertFalse(api.isRefreshRequired(new LatLng(PICKUP.latitude + 0.001, PICKUP.longitude)));
		assertTrue(api.isRefreshRequired(new LatLng(PICKUP.latitude + M300, PICKUP.longitude)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(api.isRefreshRequired(PICKUP));
	}
}
