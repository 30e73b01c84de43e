/*
 * Drives ApiFareEstimate against a StandInServer from a Robolectric activity and turns each
 * callback into a string in events, so a test can compare the exact order and content of what the
 * screen would be told. Each test signs in, fires one estimate, then pumps the main thread with
 * MainThread.runUntil until the expected number of callbacks has come in. route keeps the point
 * list from the last directions callback. In the passing cases the route answer comes first and a
 * fare, pool or failure answer follows; a refused token or a stopped server gives a single event.
 */
package product.clicklabs.jugnoo.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MainThread;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.models.Region;

@RunWith(RobolectricTestRunner.class)
public class ApiFareEstimateTest {

	/** The pickup, a stop 2.5 km north and the drop 5 km north of it (a degree is ~111 km). */
	private static final LatLng PICKUP = new LatLng(30.7333, 76.7794);
	/**
	 * 0.0225 degrees of latitude is about 2.5 km, so STOP sits halfway between PICKUP and DROP and
	 * splits the route into two equal legs.
	 */
	private static final LatLng STOP = new LatLng(30.7558, 76.7794);
	private static final LatLng DROP = new LatLng(30.7783, 76.7794);
	/**
	 * Only region_id is set, parsed with Gson; id 3 is one the server prices, while 99 in a later
	 * test is one it does not offer.
	 */
	private static final Region CAR = new Gson().fromJson("{\"region_id\":3}", Region.class);
	/**
	 * The coupon only needs an id: the route callback echoes promoCoupon.getId(), which is why
	 * every expected route string ends in 7.
	 */
	private static final PromoCoupon COUPON = new PromoCoupon() {
		@Override
		public int getId() {
			return 7;
		}
	};

	private ApiServer server;
	private AppCompatActivity activity;
	/**
	 * Written by the callback and read by the helpers; it is cleared before each call so its size
	 * shows when all answers are in.
	 */
	private final List<String> events = new ArrayList<>();
	private List<LatLng> route;
	private ApiFareEstimate api;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		Data.clearDataOnLogout();
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// One callback serves every test. Each method appends a tag plus the values the assertions
		// check, so arguments that are not asserted, such as the pool's distance, are dropped.
		api = new ApiFareEstimate(activity, new ApiFareEstimate.Callback() {
			public void onDirectionsSuccess(List<LatLng> list, String totalDistance, String totalTime, double distance,
											double duration, PromoCoupon promoCoupon) {
				route = list;
				events.add("route " + totalDistance + " " + totalTime + " " + distance + " " + duration + " " + promoCoupon.getId());
			}
			public void onFailure() { events.add("failure"); }
			public void onNoNetwork() { events.add("noNetwork"); }
			public void onFareRangeSuccess(String currency, String fareMin, String fareMax, double convenienceCharge, double tollCharge) {
				events.add("fare " + currency + " " + fareMin + "-" + fareMax + " +" + convenienceCharge + " +" + tollCharge);
			}
			public void onFareEstimateFailure() { events.add("fareFailure"); }
			public void onPoolSuccess(String currency, double fare, double distance, String totalDistance, double convenienceCharge,
									  String totalTime, int poolFareId, double duration, String text, double tollCharge) {
				events.add("pool " + currency + " " + fare + " id " + poolFareId + " " + text);
			}
			public void onPoolFailure() { events.add("poolFailure"); }
		});
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
	}

	/** Asks as the home screen does, with stops if any, and waits for the last answer. */
	private List<String> estimate(ArrayList<LatLng> stops, int isPooled, boolean callFareEstimate, Region region, int answers)
			throws InterruptedException {
		events.clear();
		// runUntil returns as soon as the given count is reached, so a callback that came in after
		// that point would not be in the returned list.
		api.getMultiDestDirectionsAndComputeFare(PICKUP, stops, DROP, isPooled, callFareEstimate, region, COUPON, null, "c_fe_home");
		MainThread.runUntil(() -> events.size() == answers);
		// A copy is returned because events is cleared and refilled by the next call.
		return new ArrayList<>(events);
	}

	@Test
	public void routeAndFareOfARide() throws Exception {
		StandInServer.signIn(server);
		events.clear();
		// Called directly rather than through estimate, with isPooled 0 and callFareEstimate true,
		// so one route and one fare range are expected.
		api.getDirectionsAndComputeFare(PICKUP, DROP, 0, true, CAR, COUPON, null, "c_fe_home");
		MainThread.runUntil(() -> events.size() == 2);

		// 5004 m in 901 s at 20 km/h; the car's 50 + 14/km + 1.5/min, to 1.5 times the time in traffic
		assertEquals(List.of("route 5 km 15 min 5004.0 901.0 7", "fare INR 142-154 +10.0 +0.0"), events);
		// Without stops the route list holds just the two ends.
		assertEquals(List.of(PICKUP, DROP), route);
	}

	@Test
	public void stopsAreOnTheRouteAndASharedRideHasOneFare() throws Exception {
		StandInServer.signIn(server);
		ArrayList<LatLng> stops = new ArrayList<>(List.of(STOP));
		// With isPooled 1 the fare answer is one pool fare instead of a range. The duration is
		// 900, not 901: two 2502 m legs of about 450 s each at 20 km/h fit that, while one 5004 m
		// leg gives 900.7, which rounds to 901. At 900 s the car's solo fare is 50 + 70.06 + 22.5,
		// about 142.6, and 43 fits its gap from the pool's 100.
		assertEquals(List.of("route 5 km 15 min 5004.0 900.0 7", "pool INR 100.0 id 1 You save INR 43 by sharing the ride"),
				estimate(stops, 1, true, CAR, 2));
		assertEquals(List.of(PICKUP, STOP, DROP), route);
	}

	@Test
	public void failuresAndARefusedTokenAreHandled() throws Exception {
		StandInServer.signIn(server);
		Region notOffered = new Gson().fromJson("{\"region_id\":99}", Region.class);
		// Region 99 is not offered, so the route still succeeds and the second event is the
		// failure for the kind of fare asked for: fareFailure for a solo ride, poolFailure for
		// isPooled 1.
		assertEquals("fareFailure", estimate(new ArrayList<>(), 0, true, notOffered, 2).get(1));
		assertEquals("poolFailure", estimate(new ArrayList<>(), 1, true, notOffered, 2).get(1));

		// a refused token signs the rider out and opens the launcher instead
		Data.userData.accessToken = "never-issued";
		// Only one event is awaited. The next runUntil waits for the refused token to clear
		// Data.userData, and the size check then shows that no further callback arrived in the
		// meantime.
		estimate(new ArrayList<>(), 0, true, CAR, 1);
		MainThread.runUntil(() -> Data.userData == null);
		assertEquals(1, events.size());
		// The sign-out shows up as the activity's next started intent, which targets
		// SplashNewActivity.
		assertEquals(SplashNewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// With the server stopped the single expected event is noNetwork, not one of the failure
		// callbacks.
		server.stop();
		assertEquals(List.of("noNetwork"), estimate(new ArrayList<>(), 0, true, CAR, 1));
	}
}
