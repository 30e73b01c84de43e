package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.JobsTest;
import product.clicklabs.jugnoo.StandInServer;

/** The home screen's pickup, drop, vehicle and fare jobs, from the launcher through the start against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PickupJobsTest extends JobsTest {

	@Before
	public void setUp() throws Exception {
		start.launch();
		// Sector 17 with an auto and a car near; Elante Mall, 4 km away, with an auto
		start.run("server addPlace p1 \"Sector 17 Plaza, Chandigarh\" 30.7398 76.7827",
				"server addPlace p2 \"Elante Mall, Chandigarh\" 30.7056 76.8013",
				"server placeDriver d1 30.7420 76.7850 1", "server placeDriver d2 30.7370 76.7800 3",
				"server placeDriver d3 30.7060 76.8020 1");
	}

	/** The map dragged sets the pickup under the pin, with its address and the nearest driver's ETA. */
	@Test
	public void pickupByMovingTheMap() throws Exception {
		String shown = start.run(StandInServer.toHome(30.7398, 76.7827));
		// The ETA of 1 min comes from d1, the auto that is nearest to Sector 17.
		assertTrue(shown, shown.contains("[text] 1\n    [text] min\n"));

		shown = start.run("map 30.7056 76.8013");
		assertTrue(shown, shown.contains("[text] Elante Mall, Chandigarh\n"));
		// At Elante the ETA comes from d3, the auto placed there.
		assertTrue(shown, shown.contains("[text] 1\n    [text] min\n"));
		assertTrue(shown, shown.contains("marker 30.70600,76.80200 driver shown to customer"));

		// no driver within 5 km of the hills: the pin has no ETA
		shown = start.run("server addPlace p3 \"Kasauli Hills\" 30.9000 77.1000", "map 30.9000 77.1000");
		assertTrue(shown, shown.contains("[text] Kasauli Hills\n"));
		// With no driver in range the ETA shows "-".
		assertTrue(shown, shown.contains("[text] -\n    [text] min\n"));
		assertFalse(shown, shown.contains("driver shown to customer"));
	}

	/** A place saved from the pickup's heart, places searched for the drop, an empty search, a place saved without one. */
	@Test
	public void searchAndSavedPlaces() throws Exception {
		start.run(StandInServer.toHome(30.7398, 76.7827));
		// Saving the pickup puts its saved name in place of the address, and the drop stays empty.
		String shown = start.run("tap ivLikePickup", "type editTextName \"Asha's office\"", "tap buttonSave");
		assertTrue(shown, shown.contains("[HomeActivity]") && shown.contains("[text] Asha's office\n    [text] (Enter destination)"));

		shown = start.run("tap textViewDestSearch");
		// An unsaved Work slot is listed with a prompt. Saved places are listed with their
		// address.
		assertTrue(shown, shown.contains("[text] Work\n    [text] Not saved yet: tap to save it\n    [text] Asha's office\n    [text] Sector 17 Plaza, Chandigarh\n"));
		shown = start.run("type editTextSearch Elante", "tap \"Elante Mall\"");
		// Picking the drop keeps the pickup's saved name.
		assertTrue(shown, shown.contains("[text] Elante Mall, Chandigarh\n    [text] Asha's office\n"));

		// "zzz" matches no place, so no Chandigarh result is left.
		shown = start.run("tap textViewInitialSearch", "type editTextSearch zzz");
		assertFalse(shown, shown.contains("Chandigarh"));
		// With the search emptied and no place chosen, saving stays on the add screen with its
		// prompt.
		shown = start.run("type editTextSearch \"\"", "tap Home", "tap buttonSave");
		assertTrue(shown, shown.contains("[AddPlaceActivity]") && shown.contains("Which place? Choose it on the map or in the search first"));
	}

	/** A vehicle type chosen shows its drivers and ETA, none near shows none; a rental shows its packages. */
	@Test
	public void serviceVehicleAndPackage() throws Exception {
		String shown = start.run(StandInServer.toHome(30.7398, 76.7827));
		assertTrue(shown, shown.contains("[text] Rides\n    [text] Rentals\n"));
		assertFalse(shown, shown.contains("Outstation"));

		shown = start.run("tap Car");
		// Car's 2 min comes from d2, type 3. The auto d1's marker is hidden while Car is chosen.
		assertTrue(shown, shown.contains("[text] 2\n    [text] min\n    [text] Cash\n    [text] Car\n"));
		assertTrue(shown, shown.contains("marker 30.73700,76.78000 driver shown to customer"));
		assertFalse(shown, shown.contains("marker 30.74200,76.78500"));
		assertFalse(shown, shown.contains("dialog:") || shown.contains("Unlock") || shown.contains("Confirm request"));

		shown = start.run("tap Bike");
		// No bike driver is placed, so there is no ETA and no marker.
		assertTrue(shown, shown.contains("[text] -\n    [text] min\n    [text] Cash\n    [text] Bike\n"));
		assertFalse(shown, shown.contains("driver shown to customer"));

		shown = start.run("tap Auto", "tap Rentals");
		assertTrue(shown, shown.contains("[text] Packages starting at ₹175\n"));
		// Rentals replaces the ride request with its packages.
		assertFalse(shown, shown.contains("Request a ride"));
		shown = start.run("tap Bike");
		// Choosing Bike brings the request back.
		assertTrue(shown, shown.contains("[image] Request a ride\n"));
		// The packages must show again when Rentals is chosen a second time.
		assertTrue(start.run("tap Auto", "tap Rentals").contains("[text] Packages starting at ₹175\n"));
	}

	/** With a drop, the fare of the ride on the confirm panel and in the fare estimate; without one, the screen asks for it. */
	@Test
	public void fareEstimate() throws Exception {
		// The fare estimate is turned on before home opens.
		start.run("server showFareEstimate 1");
		start.run(StandInServer.toHome(30.7398, 76.7827));
		// Tapping ₹25, the auto's fare, chooses the auto with Elante as the drop.
		String shown = start.run("tap textViewDestSearch", "type editTextSearch Elante", "tap \"Elante Mall\"", "tap ₹25");
		assertTrue(shown, shown.contains("[text] ₹75 - ₹82\n") && shown.contains("[button] Confirm request\n"));

		shown = start.run("tap \"Fare estimate\"");
		assertTrue(shown, shown.contains("[FareEstimateActivity]") && shown.contains("[text] 4.2 km, about 13 min\n    [text] ₹75 - ₹82\n"));
		shown = start.run("back", "tap ₹50", "tap \"Fare estimate\"");
		assertTrue(shown, shown.contains("[text] 4.2 km, about 13 min\n    [text] ₹"));
		// The car's range must differ from the auto's for the same 4.2 km.
		assertFalse(shown, shown.contains("₹75 - ₹82"));

		shown = start.run("back", "tap imageViewDropCross", "tap \"Fare estimate\"");
		// With the drop removed, the estimate asks for one.
		assertTrue(shown, shown.contains("[text] Choose where you are going to see the fare.\n"));
	}

	/** Requests a ride of the vehicle type to Elante Mall; the driver accepts and arrives (ride 1001). */
	private void driverArrived(String vehicleStep, String driverId) throws Exception {
		start.run(StandInServer.toHome(30.7398, 76.7827));
		// The driver given must be of the vehicle type the step leaves chosen. "wait 1" keeps the
		// auto, so it pairs with d1 (type 1). "tap Car" pairs with d2 (type 3).
		start.run("tap \"Enter destination\"", "type \"Enter destination\" Elante", "tap \"Elante Mall, Chandigarh\"", vehicleStep,
				"tap \"Request a ride\"", "server acceptRequest " + driverId, "wait 6", "push {driverArrived 1001}");
	}

	/** Stops added on the way where the region allows them are sent and kept with the ride; a stop tapped is removed. */
	@Test
	public void stopsOnTheWay() throws Exception {
		start.run("server addPlace p3 \"Rock Garden, Chandigarh\" 30.7525 76.8101", "server addPlace p4 \"Sukhna Lake, Chandigarh\" 30.7421 76.8188",
				"server allowMultipleStops 1");
		driverArrived("wait 1", "d1");
		String shown = start.run("tap relativeLayoutFinalDropLocationClick", "type editTextSearch Rock", "tap \"Rock Garden, Chandigarh\"",
				"type editTextSearch Sukhna", "tap \"Sukhna Lake, Chandigarh\"");
		// The search field keeps the last query, "Sukhna".
		assertTrue(shown, shown.contains("[MultiStopsActivity]") && shown.contains("[text] Rock Garden, Chandigarh\n    [text] Sukhna Lake, Chandigarh\n    [field] Sukhna\n"));
		shown = start.run("back");
		assertTrue(shown, shown.contains("[text] 2 stops to\n    [text] Elante Mall\n"));
		assertTrue(shown, shown.contains("marker 30.75250,76.81010 End Location\n    marker 30.74210,76.81880 End Location\n"));
		// Both stops are already on the ride at the server before it starts.
		assertEquals(2, server.stopsOf("1001").size());

		// Tapping a stop in the started ride removes it.
		shown = start.run("push {startRide 1001}", "tap relativeLayoutFinalDropLocationClick", "tap \"Rock Garden, Chandigarh\"", "back");
		assertTrue(shown, shown.contains("[text] 1 stops to\n") && shown.contains("[text] Ride in progress\n"));
		// With Rock Garden removed, Sukhna Lake moves to first.
		assertEquals("Sukhna Lake, Chandigarh", server.stopsOf("1001").get(0).getAsJsonObject().get("address").getAsString());
	}

	/** Stops are offered only where the region allows them: elsewhere the drop bar edits the drop. */
	@Test
	public void withoutStopsTheDropBarEditsTheDrop() throws Exception {
		driverArrived("tap Car", "d2");
		String shown = start.run("tap relativeLayoutFinalDropLocationClick");
		// The drop bar opens the drop field on home, holding the current drop.
		assertTrue(shown, shown.contains("[HomeActivity]") && shown.contains("[field] Elante Mall\n    [text] Elante Mall\n"));
		assertFalse(shown, shown.contains("Stops on the way"));
	}
}
