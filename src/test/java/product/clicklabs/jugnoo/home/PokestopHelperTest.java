package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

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
import product.clicklabs.jugnoo.retrofit.model.FindPokestopResponse;
import product.clicklabs.jugnoo.utils.Prefs;

/** Without a map (none can be made under Robolectric yet): the points kept, not their markers. */
@RunWith(RobolectricTestRunner.class)
public class PokestopHelperTest {

	private static final LatLng CENTRE = new LatLng(30.7333, 76.7794);
	/** Degrees north of the centre: about 300 m, 500 m, 1.5 km, 5.3 km (a degree is ~111 km). */
	private static final double M300 = 0.0027, M500 = 0.0045, KM1_5 = 0.0135, KM5_3 = 0.0477;
	private static final int CITY = 1;

	private ApiServer server;
	private PokestopHelper helper;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// Clears the last test's sign-in state before signing in against this test's new server.
		Data.clearDataOnLogout();
		StandInServer.signIn(server);
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Prefs.with(activity).save("show_pokemon_data", 1);
		Prefs.with(activity).save("sp_pokestop_enabled_by_user", 1);
		// Built with no map objects, so only the kept points can be checked.
		helper = new PokestopHelper(activity, null, null);
		server.addPokestop("far", "Clock tower", CENTRE.latitude + KM5_3, CENTRE.longitude);
		server.addPokestop("near", "Fountain", CENTRE.latitude + M300, CENTRE.longitude);
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
	}

	private List<String> kept() {
		// Reduces the kept points to their names, in the order the helper keeps them.
		return helper.getPokestops().stream().map(FindPokestopResponse.Pokestop::getName).collect(Collectors.toList());
	}

	private static LatLng north(double degrees) {
		return new LatLng(CENTRE.latitude + degrees, CENTRE.longitude);
	}

	@Test
	public void pointsNearTheCentreAreFetchedAgainOnlyAKilometreAway() throws Exception {
		helper.checkPokestopData(CENTRE, CITY);
		// From the centre only Fountain, 300 m away, is kept. The Clock tower, 5.3 km away, is
		// left out.
		MainThread.runUntil(() -> !kept().isEmpty());
		assertEquals(List.of("Fountain"), kept());

		// 500 m on, the clock tower is within 5 km, but the points are not asked for again
		helper.checkPokestopData(north(M500), CITY);
		// Thirty rounds of idling with a 10 ms sleep give any fetch time to land. The list staying
		// unchanged then shows no new fetch, not one still pending.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(List.of("Fountain"), kept());

		// After moving 1.5 km, the Clock tower is 3.8 km away and a new fetch brings it in.
		helper.checkPokestopData(north(KM1_5), CITY);
		MainThread.runUntil(() -> kept().size() == 2);
		assertEquals(List.of("Fountain", "Clock tower"), kept());
	}

	@Test
	public void aRefusedFetchIsMadeAgain() throws Exception {
		String accessToken = Data.userData.accessToken;
		// The expired token gets the first fetch refused.
		Data.userData.accessToken = "expired";
		helper.checkPokestopData(CENTRE, CITY);
		Data.userData.accessToken = accessToken;
		MainThread.runUntil(() -> {
			// Each poll calls checkPokestopData again, so a later attempt with the restored token
			// fills the list.
			helper.checkPokestopData(CENTRE, CITY);
			return !kept().isEmpty();
		});
		assertEquals(List.of("Fountain"), kept());
	}
}
