package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JobsTest;
import product.clicklabs.jugnoo.StandInServer;
import production.movex.customer.R;

/**
 * The ride request's jobs, run from the launcher through the start against the API server stand-in: a ride is
 * requested, cancelled or finds no driver, and a driver accepts it and comes.
 */
@RunWith(RobolectricTestRunner.class)
public class RideRequestJobsTest extends JobsTest {

	/**
	 * home() signs the rider in at these same coordinates, so the pickup starts where the rider
	 * is. The away-pickup test moves the map off this point.
	 */
	private static final String PICKUP = "server addPlace p1 \"Sector 17 Plaza, Chandigarh\" 30.7398 76.7827";
	private static final String AUTO_NEAR = "server placeDriver d1 30.7420 76.7850 1";

	/** Runs the stand-in's steps, then signs a new rider in at the pickup: home opens. */
	private void home(String... serverSteps) throws Exception {
		start.launch();
		start.run(serverSteps);
		start.run(StandInServer.toHome(30.7398, 76.7827));
	}

	/** Lets time pass (the request is polled every 5 s) until the screen shows the text. */
	private String waitFor(String text) throws Exception {
		String shown = "";
		for (int i = 0; i < 20 && !shown.contains(text); i++) {
			shown = start.run("wait 3");
		}
		return shown;
	}

	/** A ride with a drop is confirmed in the popup, its priority tip accepted, and waits for a driver. */
	@Test
	public void aRideIsConfirmedWithItsPriorityTipAndWaitsForADriver() throws Exception {
		// The fare estimate and the priority tip are switched on so that the confirmation popup
		// and the tip step both appear before the request goes out.
		home(PICKUP, "server addPlace p2 \"Elante Mall, Chandigarh\" 30.7056 76.8013", AUTO_NEAR,
				"server showFareEstimate 1", "server setPriorityTip 1 1 1.5");
		String shown = start.run("tap \"Enter destination\"", "type \"Enter destination\" Elante", "tap \"Elante Mall, Chandigarh\"");
		assertTrue(shown, shown.contains("[text] Confirmation\n"));
		assertTrue(shown, shown.contains("marker 30.70560,76.80130 End\n"));

		shown = start.run("tap \"Confirm request\"");
		assertTrue(shown, shown.contains("  dialog:\n    [text] Confirm your ride\n    [text] Auto\n    [text] ₹25\n"
				+ "    [text] Sector 17 Plaza, Chandigarh\n    [text] Elante Mall, Chandigarh\n"));

		shown = start.run("tap btnConfirm");
		assertTrue(shown, shown.contains("[text] Priority tip\n    [text] 1.5x the normal fare\n"));

		shown = start.run("tap buttonConfirm");
		assertTrue(shown, shown.contains("[text] Cancel ride\n    [text] Finding a driver…\n"));
		assertFalse(shown, shown.contains("+₹")); // a fixed fare is not raised
		assertTrue(shown, shown.contains("marker 30.73980,76.78270 pickup location\n"));
		assertTrue(shown, shown.contains("marker 30.70560,76.80130 End Location\n"));
		assertTrue(start.front().findViewById(R.id.tvDropAssigning).isEnabled()); // the drop can be changed while waiting
		// A request sets a session id. Cancelling clears it back to empty, as the cancel test
		// checks.
		assertFalse(Data.autoData.getSessionId().isEmpty());
	}

	/** A rider who owes money pays it from the wallet, asks again, and cancels while a driver is sought. */
	@Test
	public void anUnpaidBalanceIsPaidThenTheRequestIsCancelled() throws Exception {
		home(PICKUP, AUTO_NEAR, "server addUserDebt " + StandInServer.PHONE + " 40",
				"server creditWallet " + StandInServer.PHONE + " jugnoo_balance 100");
		String shown = start.run("tap \"Request a ride\"");
		assertTrue(shown, shown.contains("[text] Unpaid balance\n    [text] Please pay the INR 40 you owe from earlier rides"));

		shown = start.run("tap \"Pay from wallet\"");
		assertTrue(shown, shown.contains("[text] INR 40 paid from your wallet\n"));

		shown = start.run("tap OK", "tap \"Request a ride\"");
		assertTrue(shown, shown.contains("[text] Cancel ride\n    [text] Finding a driver…\n"));

		shown = start.run("tap \"Cancel ride\"");
		assertTrue(shown, shown.contains("[image] Request a ride\n"));
		assertFalse(shown, shown.contains("Finding a driver"));
		assertEquals("", Data.autoData.getSessionId());
	}

	/** The driver accepts, is shown and tracked to the pickup, and arrives. */
	@Test
	public void theDriverAcceptsIsTrackedAndArrives() throws Exception {
		home(PICKUP, AUTO_NEAR, "server describeDriver d1 \"Ravi Kumar\" 9000000001 \"CH01 AB 1234\" 4.7");
		start.run("tap \"Request a ride\"", "server acceptRequest d1");
		String shown = waitFor("Driver en route");
		assertTrue(shown, shown.contains("[text] 4.7\n    [text] Driver en route\n    [text] Ravi Kumar\n    [text] CH01 AB 1234\n"));
		assertTrue(shown, shown.contains("marker 30.74200,76.78500 driver position\n"));
		assertTrue(shown, shown.contains("polyline of 2 points\n"));
		assertEquals("1", Data.autoData.getAssignedDriverInfo().getEta());

		// The one-second wait lets the moved position reach the map through the driver tracking.
		shown = start.run("server moveDriver d1 30.7410 76.7840", "wait 1");
		assertTrue(shown, shown.contains("marker 30.74100,76.78400 driver position\n"));

		// The push carries the accepted ride's engagement id; the app acts on an arrival only for
		// its own ride.
		shown = start.run("push {driverArrived " + Data.autoData.getEngagementId() + "}");
		assertTrue(shown, shown.contains("[text] Arrived at pickup\n    [text] Ravi Kumar\n"));
	}

	/**
	 * What the code checks on the way: a pickup away from the rider is confirmed first; a push for
	 * another request is left alone; a request no driver takes in its time ends in the busy popup;
	 * with no driver near, nothing is asked.
	 */
	@Test
	public void aPickupAwayIsConfirmedAndARequestWithoutADriverEnds() throws Exception {
		// The short request timeout makes the no-driver end fall inside waitFor's 60 s.
		home(PICKUP, AUTO_NEAR, "server setRequestTimeout 1000");
		// Moving the map off the rider's own position is what brings up the different-pickup
		// confirmation.
		String shown = start.run("map 30.7440 76.7880", "tap \"Request a ride\"");
		assertTrue(shown, shown.contains("[text] The pickup location you have set is different from where you are."));
		shown = start.run("tap Cancel");
		assertTrue(shown, shown.contains("[image] Request a ride\n"));
		assertFalse(shown, shown.contains("dialog:"));

		// The push names a session other than the current one, so the search must go on unchanged.
		shown = start.run("tap \"Request a ride\"", "tap OK", "push \"{'flag': 105, 'session_id': 'another'}\"");
		assertTrue(shown, shown.contains("[text] Finding a driver…\n"));
		shown = waitFor("dialog:");
		assertTrue(shown, shown.contains("  dialog:\n    [text] Sorry, all our drivers are busy, please try again\n"));
		assertTrue(shown, shown.contains("[image] Request a ride\n"));

		// With the only driver moved far off, the request stops at the toast and no search starts.
		shown = start.run("tap OK", "server placeDriver d1 30.9000 76.9000 1", "tap \"Request a ride\"", "tap OK");
		assertTrue(shown, shown.contains("toast: No driver nearby. Please try again.\n"));
		assertFalse(shown, shown.contains("Finding a driver"));
	}

	/** Where the server says so, a saved place near the pickup (over 30 m off) is offered as it: No keeps the map's. */
	@Test
	public void aSavedPlaceNearThePickupIsOfferedAsIt() throws Exception {
		// The saved place is 0.0004° of latitude from the pickup, about 44 m, so it is over the 30
		// m the server sets and is offered.
		home(PICKUP, AUTO_NEAR, "server offerSavedPlacePickup 30", "server savePlace " + StandInServer.PHONE + " Home \"House 12\" 30.7402 76.7827");
		String shown = start.run("tap \"Request a ride\"");
		assertTrue(shown, shown.contains("[text] Would you like to be picked up from your saved place?\n    [text] Home\n"));
		start.run("tap No");
		// Answering No sends the map's pickup, not the saved place.
		assertEquals("30.7398", server.rideRequestOf(StandInServer.PHONE).get("pickup_latitude"));
		// The ride is cancelled and asked for again so that the offer comes back and Yes can be
		// tried.
		start.run("tap \"Cancel ride\"", "tap \"Request a ride\"");
		assertTrue(start.run("tap Yes").contains("[text] Finding a driver…\n"));
		assertEquals("30.7402", server.rideRequestOf(StandInServer.PHONE).get("pickup_latitude"));
	}
}
