package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import product.clicklabs.jugnoo.JobsTest;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.StartApp;

/** Rentals and other parts of a ride (bike rentals, emergency help, ...), run from the launcher through the start. */
@RunWith(RobolectricTestRunner.class)
public class RentalsJobsTest extends JobsTest {

	private static final String PHONE = StandInServer.PHONE;

	@Before
	public void setUp() throws Exception {
		start.launch();
		start.run("server addPlace p1 \"Sector 17 Plaza, Chandigarh\" 30.7398 76.7827");
	}

	/** The rider's ride (of the region), taken by the driver, is restored when home opens. */
	private String[] toHomeInARide(int regionId, String driverId) {
		// The ride is set up on the server between the first five home steps and the rest, so it
		// already exists when home opens. toHome must return at least five steps.
		String[] steps = StandInServer.toHome(30.7398, 76.7827);
		// The array holds two more steps than toHome, for the ride request and the acceptance.
		String[] inRide = new String[steps.length + 2];
		System.arraycopy(steps, 0, inRide, 0, 5);
		inRide[5] = "server rideRequested " + PHONE + " " + regionId + " 30.7398 76.7827";
		inRide[6] = "server acceptRequest " + driverId;
		System.arraycopy(steps, 5, inRide, 7, steps.length - 5);
		return inRide;
	}

	/** Bike rentals: a rental asked for shows how to rent, Got it books the bike; in the rental ride the QR code scanned unlocks it, Lock locks it. */
	@Test
	public void aRentedBikeIsUnlockedByItsQrCodeAndLocked() throws Exception {
		String shown = start.run("server placeDriver b1 30.7410 76.7840 5",
				"server addRentalStation \"Rose Garden Stand\" \"Sector 16, Chandigarh\" 30.7460 76.7820",
				"server addRentalStation \"Sukhna Lake Stand\" \"Sector 1, Chandigarh\" 30.7420 76.8100");
		start.run(StandInServer.toHome(30.7398, 76.7827));
		shown = start.run("tap Rental", "tap \"Request a ride\"");
		assertTrue(shown, shown.contains("[text] How to rent a bike\n"));
		shown = start.run("tap \"Got it\"");
		assertTrue(shown, shown.contains("[text] Booking a bike…\n"));
		// The driver accepts and arrives while the app is still booking.
		start.run("server driverArrived {acceptRequest b1}");
		// The app is closed and started again against the same server. The rental ride must then
		// be restored at launch.
		start.finish();
		start = StartApp.against(server);
		shown = start.launch();
		// The restored rental ride starts out locked.
		assertTrue(shown, shown.contains("[button] Lock\n    [button] End ride\n"));
		shown = start.run("scan bike:no=5551234567");
		assertTrue(shown, shown.contains("[text] Unlocking the bike…\n"));
		// Unlocking takes the 3 s wait before Lock can be tapped.
		shown = start.run("wait 3", "tap Lock");
		assertTrue(shown, shown.contains("[text] Locking the bike…\n"));
		shown = start.run("wait 3");
		// Once locked, the button turns back to Unlock.
		assertTrue(shown, shown.contains("[button] Unlock\n    [button] End ride\n"));
	}

	/**
	 * The drop stations of a bike rental, from the confirm panel's fare estimate with no drop: the
	 * station picked is the drop, its fare estimated, and the rental booked to it.
	 */
	@Test
	public void aRentedBikeIsBookedToADropStation() throws Exception {
		// The estimate is turned on for 1 and for 5, the same numbers that d1 and b1 are placed
		// with.
		start.run("server addPlace p2 \"Elante Mall, Chandigarh\" 30.7056 76.8013", "server placeDriver d1 30.7420 76.7850 1",
				"server placeDriver b1 30.7410 76.7840 5", "server showFareEstimate 1",
				"server addRentalStation \"Rose Garden Stand\" \"Sector 16, Chandigarh\" 30.7460 76.7820",
				"server addRentalStation \"Sukhna Lake Stand\" \"Sector 1, Chandigarh\" 30.7420 76.8100", "server showFareEstimate 5");
		start.run(StandInServer.toHome(30.7398, 76.7827));
		// Tapping ₹25 chooses the auto with Elante as the drop. The drop is then removed and ₹10
		// is tapped, so the estimate has no drop.
		start.run("tap textViewDestSearch", "type editTextSearch Elante", "tap \"Elante Mall\"", "tap ₹25", "tap imageViewDropCross", "tap ₹10");
		String shown = start.run("tap \"Fare estimate\"");
		// With no drop, the estimate lists the rental stations.
		assertTrue(shown, shown.contains("[text] Rose Garden Stand\n    [text] Sector 16, Chandigarh\n    [text] Sukhna Lake Stand\n"));
		shown = start.run("tap \"Rose Garden Stand\"");
		assertTrue(shown, shown.contains("[FareEstimateActivity]") && shown.contains("[text] 0.7 km, about 2 min\n    [text] ₹12 - ₹14\n"));
		start.run("back", "tap \"Confirm request\"", "tap \"Got it\"");
		// The station picked becomes the drop. Its 30.7460 reaches the server as "30.746".
		assertTrue(server.rideRequestOf(PHONE).toString(), "30.746".equals(server.rideRequestOf(PHONE).get("op_drop_latitude")));
	}

	/** Emergency help in a ride: the help button's dialog turns emergency mode on, then off. */
	@Test
	public void emergencyModeIsTurnedOnFromTheHelpButtonInARide() throws Exception {
		start.run("server placeDriver d1 30.7420 76.7850 1");
		// Region 1's ride, taken by d1, is restored as the driver is on the way.
		String shown = start.run(toHomeInARide(1, "d1"));
		assertTrue(shown, shown.contains("[text] Driver en route\n"));
		shown = start.run("tap \"Need help?\"");
		assertTrue(shown, shown.contains("[text] Need help?\n    [button] Enable emergency mode\n"));
		shown = start.run("tap \"Enable emergency mode\"");
		assertTrue(shown, shown.contains("[EmergencyActivity]") && shown.contains("Emergency mode is on."));
		shown = start.run("back");
		assertTrue(shown, shown.contains("[text] Emergency mode enabled\n"));
		shown = start.run("tap \"Need help?\"", "tap \"Disable emergency mode\"");
		// Turning emergency off returns to the home screen with a dialog.
		assertTrue(shown, shown.contains("[text] Rides\n") && shown.contains("  dialog:\n    [text] Emergency mode disabled\n"));
	}

	/**
	 * What the server offers in a ride: the T20 prediction (a team must be picked, one prediction a
	 * ride) and the Paytm recharge (one declined, a newer one pushed completed).
	 */
	@Test
	public void aT20PredictionAndAPaytmRechargeAreTakenInARide() throws Exception {
		start.run("server placeDriver d1 30.7420 76.7850 1", "server scheduleT20Match 7 1 \"Mumbai Indians\" 2 \"Chennai Super Kings\"",
				"server offerPaytmRecharge " + PHONE + " tr1 \"Ravi Kumar\" 9812345678 250");
		String shown = start.run(toHomeInARide(1, "d1"));
		// The prediction is offered as soon as the ride is restored.
		assertTrue(shown, shown.contains("[text] Who will win the match?\n    [button] Mumbai Indians\n    [button] Chennai Super Kings\n"));
		shown = start.run("tap Confirm");
		// Confirming without a team is refused.
		assertTrue(shown, shown.contains("toast: Please pick a team\n"));
		shown = start.run("tap \"Mumbai Indians\"", "tap Confirm");
		assertTrue(shown, shown.contains("toast: Your prediction is in. Good luck!\n")
				&& shown.contains("[text] Ravi Kumar (9812345678) wants to recharge your Paytm wallet with ₹250.\n"));
		shown = start.run("tap Decline", "push {offerPaytmRecharge " + PHONE + " tr2 Meera 9898989898 400}");
		// After tr1 is declined, the pushed tr2 is the one shown.
		assertTrue(shown, shown.contains("[text] Meera (9898989898) wants to recharge your Paytm wallet with ₹400.\n"));
		shown = start.run("tap Confirm");
		assertTrue(shown, shown.contains("[text] The recharge is complete\n"));
		shown = start.run("tap OK", "push {driverArrived 1001}", "push {startRide 1001}", "tap \"Chennai Super Kings\"", "tap Confirm");
		// A second prediction in the same ride is refused, even for the other team.
		assertTrue(shown, shown.contains("You have already made your prediction for this ride"));
	}

	/**
	 * The in-app campaign: its button shows once the map is where no ride is served; it avails the
	 * campaign on offer (its title shown in the ride request's place) and Cancel cancels it.
	 */
	@Test
	public void anInAppCampaignIsAvailedAndCancelledWhereNoRideIsServed() throws Exception {
		// The campaign is on the server before home opens.
		server.addCampaign(7, "Free ride to the airport", null, 0, 0);
		start.run("server placeDriver d1 30.7420 76.7850 1", "server addPlace p3 \"Kasauli Hills\" 30.9000 77.1000");
		String shown = start.run(StandInServer.toHome(30.7398, 76.7827));
		// Near Sector 17 rides are served, so no campaign button shows.
		assertFalse(shown, shown.contains("[image] Offer\n"));
		shown = start.run("map 30.9000 77.1000", "tap imageViewInAppCampaign");
		// Availing puts the campaign's title where the ride request was, with Cancel.
		assertTrue(shown, shown.contains("[button] Cancel\n    [text] Free ride to the airport\n"));
		shown = start.run("tap buttonCancelInAppCampaignRequest");
		assertFalse(shown, shown.contains("Free ride to the airport"));
		// cancelled, it is on offer again (the stand-in refuses a campaign availed twice)
		assertTrue(start.run("tap imageViewInAppCampaign").contains("[text] Free ride to the airport\n"));
	}

	/**
	 * Scheduling a ride: the service's vehicles listed, none picked or a pickup time not later than now
	 * is refused; the vehicle picked shows its fares and is booked a year on.
	 */
	@Test
	public void aRideIsScheduledForALaterPickupTime() throws Exception {
		start.run("server placeDriver d1 30.7420 76.7850 1");
		start.run(StandInServer.toHome(30.7398, 76.7827));
		String shown = start.run("tap imageViewScheduleRide", "tap Schedule");
		// Scheduling with no vehicle picked is refused, and the service's three vehicles are
		// listed.
		assertTrue(shown, shown.contains("[text] Auto\n    [text] Bike\n    [text] Car\n") && shown.contains("toast: Please select a vehicle\n"));
		shown = start.run("tap Auto", "tap Car");
		// Auto is tapped and then Car, and the last one picked is the one shown.
		assertTrue(shown, shown.contains("[text] Car\n    [text] Base fare: ₹50\n    [text] Per min: ₹1.5\n    [text] Per km: ₹14\n"));
		// The pickup time left unchanged is not later than now.
		assertTrue(start.run("tap Schedule").contains("toast: Please choose a pickup time later than now\n"));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Picking next year's date puts the pickup later than now, whatever the day.
		shown = start.run("tap tvPickupTime", "tap " + year, "tap " + (year + 1), "tap OK", "tap OK", "tap Schedule");
		assertTrue(shown, shown.contains("[text] Your Car ride is scheduled for " + (year + 1) + "-"));
		// Once scheduled, the Schedule button is gone.
		assertFalse(shown, shown.contains("[button] Schedule\n"));
	}

	/**
	 * Rentals and outstation booked now: the vehicles at their package fares, one with no driver
	 * near refused; the outstation keeps its drop and is priced by its package at the end.
	 */
	@Test
	public void aRentalOrOutstationIsBookedNowAtItsPackage() throws Exception {
		start.run("server addPlace p2 \"Elante Mall, Chandigarh\" 30.7056 76.8013", "server placeDriver d3 30.7370 76.7800 3");
		start.run(StandInServer.toHome(30.7398, 76.7827));
		String shown = start.run("tap textViewDestSearch", "type editTextSearch Elante", "tap \"Elante Mall\"", "tap Auto", "tap Rentals", "tap Confirm", "tap Auto");
		assertTrue(shown, shown.contains("[text] Auto\n    [text] Package rate: ₹175\n    [text] Additional per min: ₹1\n    [text] Additional per km: ₹9\n"));
		// Only d3, of type 3, is placed, so the auto rental finds no driver near.
		assertTrue(start.run("tap \"Book this ride\"").contains("toast: No driver nearby. Please try again.\n"));
		shown = start.run("tap Car", "tap Outstation", "tap Confirm", "tap Car", "tap \"Book this ride\"");
		// The booking is taken and its button is gone while a driver is sought.
		assertTrue(shown, shown.contains("Finding a driver…") && !shown.contains("[button] Book this ride"));
		start.run("server acceptRequest d3");
		// The outstation request carries its package and keeps Elante as the drop.
		assertTrue(server.rideRequestOf(PHONE).toString(), server.rideRequestOf(PHONE).get("package_id").equals("31")
				&& server.rideRequestOf(PHONE).get("op_drop_latitude").equals("30.7056"));
		// The screen is polled up to 20 times 3 s, 60 s in all, until the driver is en route.
		for (int i = 0; i < 20 && !shown.contains("Driver en route"); i++) {
			shown = start.run("wait 3");
		}
		assertTrue(shown, shown.contains("Elante Mall"));
		shown = start.run("push {driverArrived 1001}", "push {startRide 1001}", "push {endRide 1001 25}");
		// The fare for the 25 km ride comes from the outstation package.
		assertTrue(shown, shown.contains("[text] Total fare\n    [text] ₹490\n"));
	}
}
