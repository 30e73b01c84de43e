package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JobsTest;
import product.clicklabs.jugnoo.StandInServer;

/**
 * Bidding rides, run from the launcher through the start against the API server stand-in:
 * the rider offers a fare, drivers bid on the request, the rider declines one and takes another.
 */
@RunWith(RobolectricTestRunner.class)
public class BidJobsTest extends JobsTest {

	/** Signs a rider in where autos take bids, with two autos near, sets the drop and picks the auto: the offer shows. */
	private String confirmScreen() throws Exception {
		start.launch();
		// Autos (vehicle type 1) take bids, and both drivers are autos.
		start.run("server offerBids 1", "server addPlace p1 \"Sector 17 Plaza, Chandigarh\" 30.7398 76.7827",
				"server addPlace p2 \"Elante Mall, Chandigarh\" 30.7056 76.8013", "server placeDriver d1 30.7420 76.7850 1",
				"server placeDriver d2 30.7410 76.7840 1");
		start.run(StandInServer.toHome(30.7398, 76.7827));
		// ₹25 is the auto's fixed fare. It sets the bounds used below: least 0.8 × 25 = 20, most
		// 10 × 25 = 250.
		return start.run("tap \"Destination required\"", "type \"Enter destination\" Elante", "tap \"Elante Mall, Chandigarh\"", "tap ₹25");
	}

	/** The rider's offer is confirmed; two drivers bid; the rider declines one and takes the other. */
	@Test
	public void driversBidAndTheRiderTakesOne() throws Exception {
		String shown = confirmScreen();
		// The offer field starts at 20, the least allowed.
		assertTrue(shown, shown.contains("[field] 20\n    [button] Confirm ride\n"));
		shown = start.run("type editTextBidValue 30", "tap \"Confirm ride\"");
		assertTrue(shown, shown.contains("[text] Auto\n    [text] ₹30\n"));
		start.run("tap btnConfirm");
		// The offer is sent as a decimal string, so 30 becomes "30.0".
		assertEquals("30.0", server.rideRequestOf(StandInServer.PHONE).get("bid_value"));
		shown = start.run("push {placeBid d1 35}", "push {placeBid d2 40}");
		// Bids are listed in the order they arrive, each with a Decline.
		assertTrue(shown, shown.contains("[text] d1\n    [text] ₹35\n    [text] Decline\n    [text] d2\n    [text] ₹40\n"));

		shown = start.run("tap tvDeclineBid", "wait 1");
		// A declined bid leaves the list.
		assertFalse(shown, shown.contains("[text] d1\n"));
		shown = start.run("tap d2");
		// This waits at most 10 × 3 = 30 seconds.
		for (int i = 0; i < 10 && !shown.contains("Driver en route"); i++) {
			shown = start.run("wait 3"); // the request's poll learns the driver taken
		}
		assertTrue(shown, shown.contains("[text] Driver en route\n"));
		// The driver assigned is the one whose bid was taken, not the declined one.
		assertEquals("d2", Data.autoData.getAssignedDriverInfo().userId);
	}

	/**
	 * While no driver has bid, the rider raises the offer by the region's step (not below the least)
	 * and the request asks for it from its next ask.
	 */
	@Test
	public void theRiderRaisesTheOfferWhileNoDriverHasBid() throws Exception {
		confirmScreen();
		start.run("type editTextBidValue 40", "tap \"Confirm ride\"", "tap btnConfirm");
		assertEquals("40.0", server.rideRequestOf(StandInServer.PHONE).get("bid_value"));
		String shown = start.run("tap tvRaiseFarePlus", "tap bRaiseOfferFare");
		// The step is ₹10, so one raise takes 40 to 50.
		assertTrue(shown, shown.contains("[text] -₹10\n    [text] ₹50\n    [text] +₹10\n    [button] Raise offer\n"));
		// The raised offer reaches the server only on the request's next poll.
		new LocationPollTask((HomeActivity) start.front()).run();
		assertEquals("50.0", server.rideRequestOf(StandInServer.PHONE).get("bid_value"));

		// Three steps down from 50 reach 50 − 30 = 20, the least.
		shown = start.run("tap tvRaiseFareMinus", "tap tvRaiseFareMinus", "tap tvRaiseFareMinus");
		assertTrue(shown, shown.contains("[text] ₹20\n"));
		// A fourth step would go to 10, below the least, so it is refused.
		assertTrue(start.run("tap tvRaiseFareMinus").contains("toast: The offer cannot be less than the minimum value\n"));
	}

	/** An offer of no number ("."), below the region's least (80% of its fixed fare) or above its most (ten times it) is not sent. */
	@Test
	public void anOfferTooLowOrTooHighIsRefused() throws Exception {
		confirmScreen();
		// "." is no number, so it is refused as no bid at all.
		String shown = start.run("type editTextBidValue .", "tap \"Confirm ride\"", "tap btnConfirm");
		assertTrue(shown, shown.contains("toast: Please enter your bid\n"));
		shown = start.run("type editTextBidValue 10", "tap \"Confirm ride\"", "tap btnConfirm");
		assertTrue(shown, shown.contains("Your offer cannot be lower than ₹20\n"));
		// The refusal offers to raise the offer to the least, 20.
		assertTrue(shown, shown.contains("Raise to ₹20"));

		// 300 is above the most, 10 × 25 = 250.
		shown = start.run("back", "type editTextBidValue 300", "tap \"Confirm ride\"", "tap btnConfirm");
		assertTrue(shown, shown.contains("Your offer is higher than allowed\n"));
		assertTrue(shown, shown.contains("[field] (Suggested fare: ₹20)\n"));
		// None of the three offers reached the server.
		assertNull(server.rideRequestOf(StandInServer.PHONE));
	}

	/** A request no driver takes offers the server's next level: a tip (none refused) asked again at the offer, then a call. */
	@Test
	public void aRequestNoDriverTakesGoesOnByLevels() throws Exception {
		// Two levels follow a request no driver takes: first the tip, then the call.
		server.addRequestLevel(1, 1);
		server.addRequestLevel(1, 2);
		server.setRequestTimeout(1000);
		confirmScreen();
		String shown = start.run("type editTextBidValue 30", "tap \"Confirm ride\"", "wait 6 real", "wait 61", "tap \"Request again\"");
		assertTrue(shown, shown.contains("[text] No driver could take your ride right now\n    [text] Auto\n"));
		// The total is the offer plus the tip, 30 + 10 = 40.
		assertTrue(start.run("type etAdditionalFare 10").contains("[text] Total fare\n    [text] ₹40\n"));
		shown = start.run("tap \"Request again\"", "wait 6 real", "wait 61");
		// The tip is sent apart from the offer. The offer stays 30 and is not raised to 40.
		assertEquals("30.0 10.0", server.rideRequestOf(StandInServer.PHONE).get("bid_value") + " " + server.rideRequestOf(StandInServer.PHONE).get("tip_amount"));
		assertTrue(shown, shown.contains("[text] No driver has taken your ride yet. We can call a driver for you.\n    [text] Auto\n    [text] ₹30\n"
				+ "    [text] Sector 17 Plaza, Chandigarh\n    [text] Elante Mall, Chandigarh\n"));
	}
}
