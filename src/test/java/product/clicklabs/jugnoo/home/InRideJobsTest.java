package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.JobsTest;
import product.clicklabs.jugnoo.StandInServer;

/** The ride's jobs, run from the launcher through the start against the API server stand-in: in the ride, and its end. */
@RunWith(RobolectricTestRunner.class)
public class InRideJobsTest extends JobsTest {

	/** A new rider's car ride from Sector 17, whose driver has accepted and arrived (ride 1001). */
	private void driverArrived() throws Exception {
		start.launch();
		start.run("server addPlace p1 \"Sector 17 Plaza, Chandigarh\" 30.7398 76.7827", "server placeDriver d2 30.7370 76.7800 3",
				"server describeDriver d2 \"Meena Singh\" 9000000002 \"CH01 CD 5678\" 4.9",
				"server addPlace p2 \"Elante Mall, Chandigarh\" 30.7056 76.8013");
		start.run(StandInServer.toHome(30.7398, 76.7827));
		// The driver must accept before the arrival is pushed, and the wait falls between them.
		// Ride 1001 is the id the later pushes use.
		start.run("tap Car", "tap \"Request a ride\"", "server acceptRequest d2", "wait 6", "push {driverArrived 1001}");
	}

	/**
	 * The driver starts the ride and drives: the path polled (every 30 s) is drawn; the rider
	 * tips the driver (a tip of nothing is refused) and changes the drop; the invite to earn free rides opens the referral screen.
	 */
	@Test
	public void inTheRideTheRiderTipsTheDriverAndChangesTheDrop() throws Exception {
		// This is set before the ride is set up so the in-ride screen shows the invite.
		server.inviteToEarn("Invite friends", "Earn ₹50");
		driverArrived();
		String shown = start.run("push {startRide 1001}");
		assertTrue(shown, shown.contains("[text] Ride in progress\n    [text] Meena Singh\n    [text] CH01 CD 5678\n    [text] Invite friends\n    [text] Earn ₹50\n"));
		assertFalse(shown, shown.contains("Tip added"));
		// The 31 real seconds outlast one 30 s poll, so both moves are picked up. The path has 3
		// points: the start and the two moves.
		shown = start.run("server moveDriver d2 30.7300 76.7850", "server moveDriver d2 30.7200 76.7900", "wait 31 real");
		assertTrue(shown, shown.contains("marker 30.72000,76.79000 driver position\n    polyline of 3 points\n"));

		shown = start.run("tap \"Tip driver\"", "type editTextTip 0", "tap \"Add tip\"");
		// A tip of 0 is refused on the field itself and nothing is sent.
		assertTrue(shown, shown.contains("[field] 0\n      error: Please enter the tip amount\n"));
		shown = start.run("type editTextTip 20", "tap \"Add tip\"");
		assertTrue(shown, shown.contains("toast: A tip of INR 20.00 has been added for your driver\n"));
		assertTrue(shown, shown.contains("[text] Tip added: ₹20\n"));
		// Once a tip is added, the option to tip again is gone.
		assertFalse(shown, shown.contains("Tip driver"));
		shown = start.run("tap \"Enter destination\"", "type \"Enter your destination\" Elante", "tap \"Elante Mall, Chandigarh\"");
		assertTrue(shown, shown.contains("[text] The fare may change with the new drop. Change it?\n"));
		shown = start.run("tap Confirm");
		assertTrue(shown, shown.contains("[text] Elante Mall, Chandigarh\n    [button] My location\n"));
		// The new drop adds its end marker and a second, 2-point line to it. The driven path
		// stays.
		assertTrue(shown, shown.contains("marker 30.70560,76.80130 End Location\n    polyline of 3 points\n    polyline of 2 points\n"));
		assertTrue(start.run("tap \"Invite friends\"").contains("[ShareActivity]"));
	}

	/**
	 * The driver ends the ride; the rider sees the fare, pays online (the gateway leaves it
	 * unpaid: cash stays to pay) and the invoice, and rates the driver with a reason and a review
	 * (one over 150 characters is refused).
	 */
	@Test
	public void atTheEndTheRiderSeesTheInvoiceAndRatesTheDriver() throws Exception {
		driverArrived();
		String shown = start.run("push {startRide 1001}", "push {endRide 1001 4.5}");
		assertTrue(shown, shown.contains("[text] Meena Singh\n    [text] Total fare\n    [text] ₹123\n"));

		shown = start.run("tap \"Pay online\"", "tap Razorpay", "tap Pay");
		assertTrue(shown, shown.contains("[text] The payment could not be made: the ride is still unpaid\n"));
		// After the failed gateway payment, the UPI payment still leaves the same ₹123 as cash to
		// pay.
		shown = start.run("tap OK", "back", "tap \"Pay via UPI\"");
		assertTrue(shown, shown.contains("[text] Cash paid\n    [text] ₹123\n"));
		// The UPI app is opened by an outside VIEW intent, which the start logs to its output, not
		// to the screen.
		assertTrue(start.output(), start.output().contains("opens outside the app: Intent { act=android.intent.action.VIEW dat=upi:"));

		shown = start.run("tap \"View invoice\"");
		assertTrue(shown, shown.contains("[text] Ride 1001\n"));

		// "Dirty seats. " is 13 characters, so twelve of them make 156, which is over the 150
		// limit.
		shown = start.run("back", "tap \"Rate 3 of 5\"", "tap Cleanliness", "type editTextRSFeedback \"" + "Dirty seats. ".repeat(12) + "\"", "tap Submit");
		assertTrue(shown, shown.contains("error: The review must be within 150 characters\n"));
		shown = start.run("type editTextRSFeedback \"Dirty seats\"", "tap Submit");
		assertTrue(shown, shown.contains("[image] Request a ride\n"));
		assertFalse(shown, shown.contains("Rate your ride"));
		// The reason and the review reach the server only with the second, valid submit.
		assertEquals("3 stars, reasons 3: Dirty seats", server.feedbackOf("1001"));
	}

	/** The chat with the driver on the way (an empty message is not sent), and the rating skipped. */
	@Test
	public void theRiderChatsWithTheDriverAndSkipsTheRating() throws Exception {
		driverArrived();
		// The second send has only a space. It is not sent, and the space stays in the field.
		String shown = start.run("tap Chat", "type editTextMessage \"I am at the gate\"", "tap Send", "type editTextMessage \" \"", "tap Send");
		assertTrue(shown, shown.contains("[text] You: I am at the gate\n    [field]  \n"));
		shown = start.run("server driverSendsChatMessage 1001 \"Coming in 2 minutes\"", "back", "tap Chat");
		// The driver's message shows when the chat is opened again, after the rider's.
		assertTrue(shown, shown.contains("[text] You: I am at the gate\n    [text] Driver: Coming in 2 minutes\n"));

		shown = start.run("back", "push {startRide 1001}", "push {endRide 1001 4.5}", "tap Skip");
		assertTrue(shown, shown.contains("[image] Request a ride\n"));
		// Skipping is still recorded on the ride, as "skipped".
		assertEquals("skipped", server.feedbackOf("1001"));
	}

	/** The cancel, after the driver arrived: without a reason the code asks for one; with one the ride ends. */
	@Test
	public void aRideIsCancelledOnlyWithAReason() throws Exception {
		driverArrived();
		String shown = start.run("tap ivMoreOptions", "tap \"Cancel ride\"");
		assertTrue(shown, shown.contains("[text] Why do you want to cancel the ride?\n"));
		// This second tap is the dialog's own Cancel ride button, pressed with no reason chosen.
		shown = start.run("tap \"Cancel ride\"");
		assertTrue(shown, shown.contains("toast: Please choose why you cancel\n"));
		shown = start.run("tap \"I changed my plans\"", "tap \"Cancel ride\"");
		assertTrue(shown, shown.contains("[image] Request a ride\n"));
		assertEquals("I changed my plans", server.cancelledByCustomer("1001"));
	}

	/** With the ride summary's view type 5, a rating is thanked (thumbs-up) for 3 s, then home. */
	@Test
	public void aRatingIsThankedBeforeHome() throws Exception {
		// The view type must be set before the ride ends, because the summary is built at the end.
		server.setRideEndView(5);
		driverArrived();
		String shown = start.run("push {startRide 1001}", "push {endRide 1001 4.5}", "tap \"Rate 5 of 5\"", "tap Submit");
		assertTrue(shown, shown.contains("[text] Thanks!\n"));
		// Three seconds is the thanks' full time on screen.
		shown = start.run("wait 3");
		assertTrue(shown, shown.contains("[image] Request a ride\n") && !shown.contains("Thanks!"));
	}
}
