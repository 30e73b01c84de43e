package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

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
import product.clicklabs.jugnoo.MainThread;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;

@RunWith(RobolectricTestRunner.class)
public class DriverToPickupPathTest {

	private static final LatLng PICKUP = new LatLng(30.7333, 76.7794);
	/**
	 * Both drivers sit due north of the pickup, 0.009° and 0.0045° of latitude away, which is
	 * about 1 km and 500 m.
	 */
	private static final LatLng DRIVER_1KM = new LatLng(30.7423, 76.7794), DRIVER_500M = new LatLng(30.7378, 76.7794);

	private ApiServer server;
	private AppCompatActivity activity;
	private final List<List<LatLng>> paths = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
	}

	private void fetch(PassengerScreenMode mode, LatLng driver) {
		// The callback must return a value, and null is returned because nothing reads it.
		DriverToPickupPath.INSTANCE.fetchPath(activity, mode, driver, PICKUP, points -> {
			paths.add(points);
			return null;
		});
	}

	@Test
	public void theRouteFromTheDriverToThePickupIsHandedBack() throws Exception {
		fetch(PassengerScreenMode.P_REQUEST_FINAL, DRIVER_1KM);
		// The route comes back asynchronously, so the main thread runs until one arrives.
		MainThread.runUntil(() -> !paths.isEmpty());
		assertEquals(List.of(List.of(DRIVER_1KM, PICKUP)), paths);
	}

	@Test
	public void aRouteOvertakenByANewerOneOrAClearingIsNotHandedBack() throws Exception {
		fetch(PassengerScreenMode.P_REQUEST_FINAL, DRIVER_1KM);
		DriverToPickupPath.INSTANCE.clearPath(PassengerScreenMode.P_IN_RIDE);
		fetch(PassengerScreenMode.P_IN_RIDE, DRIVER_1KM);
		fetch(PassengerScreenMode.P_DRIVER_ARRIVED, DRIVER_1KM);
		fetch(PassengerScreenMode.P_DRIVER_ARRIVED, DRIVER_500M);
		DriverToPickupPath.INSTANCE.clearPath(PassengerScreenMode.P_DRIVER_ARRIVED);
		MainThread.runUntil(() -> !paths.isEmpty());
		// Of the five calls above, only the second DRIVER_ARRIVED fetch is expected to deliver,
		// with [DRIVER_500M, PICKUP].
		assertEquals(List.of(List.of(DRIVER_500M, PICKUP)), paths);
	}
}
