package product.clicklabs.jugnoo;

import org.junit.After;
import org.junit.Before;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.home.HomeActivity;

/**
 * What each job's test starts from: the API server stand-in, the state of a new process, and the
 * start against the stand-in; the screens closed and the stand-in stopped after.
 */
public abstract class JobsTest {

	protected ApiServer server;
	protected StartApp start;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// This runs before StartApp, so the start finds no state left by an earlier test.
		newProcess();
		start = StartApp.against(server);
	}

	@After
	public void stopServer() {
		start.finish();
		StandInServer.stop(server);
		// This runs again afterwards, so static state from this test does not reach tests outside
		// this class.
		newProcess();
	}

	/** What a new process starts with: no data, no screen mode (a ride's mode would resume), no location. */
	private static void newProcess() {
		Data.clearDataOnLogout();
		// Static fields outlive activities within one test JVM.
		HomeActivity.passengerScreenMode = null;
		HomeActivity.lastLocation = null;
	}
}
