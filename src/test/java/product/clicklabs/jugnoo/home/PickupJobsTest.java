package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.JobsTest;
import product.clicklabs.jugnoo.StandInServer;

/** Jobs 2 to 5 of the home screen, from the launcher through the start against the API server stand-in. */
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

	/** Job 2: the map dragged sets the pickup under the pin, with its address and the nearest driver's ETA. */
	@Test
	public void pickupByMovingTheMap() throws Exception {
		String shown = start.run(StandInServer.toHome(30.7398, 76.7827));
		assertTrue(shown, shown.contains("[text] 1\n    [text] min\n"));

		shown = start.run("map 30.7056 76.8013");
		assertTrue(shown, shown.contains("[text] Elante Mall, Chandigarh\n"));
		assertTrue(shown, shown.contains("[text] 1\n    [text] min\n"));
		assertTrue(shown, shown.contains("marker 30.70600,76.80200 driver shown to customer"));

		// no driver within 5 km of the hills: the pin has no ETA
		shown = start.run("server addPlace p3 \"Kasauli Hills\" 30.9000 77.1000", "map 30.9000 77.1000");
		assertTrue(shown, shown.contains("[text] Kasauli Hills\n"));
		assertTrue(shown, shown.contains("[text] -\n    [text] min\n"));
		assertFalse(shown, shown.contains("driver shown to customer"));
	}

	/** Job 3: a place saved from the pickup's heart, places searched for the drop, an empty search, a place saved without one. */
	@Test
	public void searchAndSavedPlaces() throws Exception {
		start.run(StandInServer.toHome(30.7398, 76.7827));
		String shown = start.run("tap ivLikePickup", "type editTextName \"Asha's office\"", "tap buttonSave");
		assertTrue(shown, shown.contains("[HomeActivity]") && shown.contains("[text] Asha's office\n    [text] (Enter destination)"));

		shown = start.run("tap textViewDestSearch");
		assertTrue(shown, shown.contains("[text] Work\n    [text] Not saved yet: tap to save it\n    [text] Asha's office\n    [text] Sector 17 Plaza, Chandigarh\n"));
		shown = start.run("type editTextSearch Elante", "tap \"Elante Mall\"");
		assertTrue(shown, shown.contains("[text] Elante Mall, Chandigarh\n    [text] Asha's office\n"));

		shown = start.run("tap textViewInitialSearch", "type editTextSearch zzz");
		assertFalse(shown, shown.contains("Chandigarh"));
		shown = start.run("type editTextSearch \"\"", "tap Home", "tap buttonSave");
		assertTrue(shown, shown.contains("[AddPlaceActivity]") && shown.contains("Which place? Choose it on the map or in the search first"));
	}

	/** Job 4: a vehicle type chosen shows its drivers and ETA, none near shows none; a rental shows its packages. */
	@Test
	public void serviceVehicleAndPackage() throws Exception {
		String shown = start.run(StandInServer.toHome(30.7398, 76.7827));
		assertTrue(shown, shown.contains("[text] Rides\n    [text] Rentals\n"));
		assertFalse(shown, shown.contains("Outstation"));

		shown = start.run("tap Car");
		assertTrue(shown, shown.contains("[text] 2\n    [text] min\n    [text] Cash\n    [text] Car\n"));
		assertTrue(shown, shown.contains("marker 30.73700,76.78000 driver shown to customer"));
		assertFalse(shown, shown.contains("marker 30.74200,76.78500"));
		assertFalse(shown, shown.contains("dialog:") || shown.contains("Unlock") || shown.contains("Confirm request"));

		shown = start.run("tap Bike");
		assertTrue(shown, shown.contains("[text] -\n    [text] min\n    [text] Cash\n    [text] Bike\n"));
		assertFalse(shown, shown.contains("driver shown to customer"));

		shown = start.run("tap Rentals");
		assertTrue(shown, shown.contains("[text] Packages starting at ₹175\n"));
		assertFalse(shown, shown.contains("Request a ride"));
		shown = start.run("tap Rides");
		assertTrue(shown, shown.contains("[image] Request a ride\n"));
	}

	/** Job 5: with a drop, the fare of the ride on the confirm panel and in the fare estimate; without one, the screen asks for it. */
	@Test
	public void fareEstimate() throws Exception {
		start.run("server showFareEstimate 1");
		start.run(StandInServer.toHome(30.7398, 76.7827));
		String shown = start.run("tap textViewDestSearch", "type editTextSearch Elante", "tap \"Elante Mall\"", "tap ₹25");
		assertTrue(shown, shown.contains("[text] ₹75 - ₹82\n") && shown.contains("[button] Confirm request\n"));

		shown = start.run("tap \"Fare estimate\"");
		assertTrue(shown, shown.contains("[FareEstimateActivity]") && shown.contains("[text] 4.2 km, about 13 min\n    [text] ₹75 - ₹82\n"));
		shown = start.run("back", "tap ₹50", "tap \"Fare estimate\"");
		assertTrue(shown, shown.contains("[text] 4.2 km, about 13 min\n    [text] ₹"));
		assertFalse(shown, shown.contains("₹75 - ₹82"));

		shown = start.run("back", "tap imageViewDropCross", "tap \"Fare estimate\"");
		assertTrue(shown, shown.contains("[text] Choose where you are going to see the fare.\n"));
	}
}
