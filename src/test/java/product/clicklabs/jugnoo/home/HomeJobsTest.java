package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import product.clicklabs.jugnoo.JobsTest;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.utils.SoundMediaPlayer;

/** The home screen's jobs, run from the launcher through the start against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends JobsTest {

	/** A new rider signs in, gives their name, sees the tutorial, and home opens on the map. */
	@Test
	public void homeOpensOnTheMapWithThePickupAddressAndTheNearbyDrivers() throws Exception {
		start.launch();
		String shown = start.run("server addPlace p1 \"Sector 17 Plaza, Chandigarh\" 30.7398 76.7827",
				"server placeDriver d1 30.7420 76.7850 1",
				"server placeDriver d2 30.7370 76.7800 3",
				"location 30.7398 76.7827",
				"type editTextPhone " + StandInServer.PHONE, "tap buttonSendOtp",
				"type editTextOtp {otpSentTo " + StandInServer.PHONE + "}", "tap buttonVerifyOtp");
		assertTrue(shown, shown.contains("[NewUserFlow]"));

		// A new rider is sent through the name screen first, then the tutorial, before home opens.
		shown = start.run("type etName \"Asha Rao\"", "type etEmail asha@example.com", "tap btnContinue");
		assertTrue(shown, shown.contains("[TutorialActivites]"));

		shown = start.run("tap imageViewClose");
		assertTrue(shown, shown.contains("[HomeActivity]"));
		assertTrue(shown, shown.contains("[text] Sector 17 Plaza, Chandigarh\n"));
		// Each vehicle type is listed with its fare.
		assertTrue(shown, shown.contains("[text] Auto\n    [text] ₹25\n    [text] Bike\n    [text] ₹15\n    [text] Car\n    [text] ₹50\n"));
		assertTrue(shown, shown.contains("[image] Request a ride\n"));
		// The camera centres on the location set above, at zoom 16.
		assertTrue(shown, shown.contains("map: camera 30.73980,76.78270 zoom 16"));
		// the auto's driver is near; the car's is not shown while an auto is chosen
		assertTrue(shown, shown.contains("marker 30.74200,76.78500 driver shown to customer\n"));
		assertFalse(shown, shown.contains("marker 30.73700,76.78000"));
		assertFalse(shown, shown.contains("Confirm request"));
		assertFalse(shown, shown.contains("Rate your ride"));

		shown = start.run("tap Menu");
		// The menu shows the name typed at sign-up and the phone signed in with.
		assertTrue(shown, shown.contains("[text] Asha Rao\n    [text] " + StandInServer.PHONE + "\n"));
	}

	/**
	 * The sign-in's tutorial video (the active one) plays and skips itself at its end, and is not shown
	 * again; a push's video and the tutorial banner's pages show on home; the ride's sounds play at the events turned on.
	 */
	@Test
	public void theSignInsSettingsPlayTheTutorialVideoAndTheRidesSounds() throws Exception {
		start.launch();
		// Only the accept and end sounds are turned on. Of the two videos only intro-1 is the
		// active one, and only it should play.
		start.run("server addPlace p1 \"Sector 17 Plaza, Chandigarh\" 30.7398 76.7827", "server placeDriver d2 30.7370 76.7800 3",
				"server playRideSound accept", "server playRideSound end", "server addTutorialVideo intro-1 true",
				"server addTutorialVideo intro-0 false", "push \"{'show_dialog': 1, 'title': 'Hi', 'video': 'https://cdn.example.com/a.mp4'}\"");
		assertTrue(start.run(StandInServer.toHome(30.7398, 76.7827)).contains("[YoutubeVideoActivity]\n    [text] \u25B6 intro-1\n"));
		String shown = start.run("tap youtube_view");
		assertTrue(shown, shown.contains("dialog:\n    [image] Close\n    [video] https://cdn.example.com/a.mp4\n    [text] Hi\n"));
		// The banner's first page opens, and two taps on ivNext reach its third page.
		shown = start.run("tap imageViewClose", "tap \"How to book your first ride\"", "tap ivNext", "tap ivNext");
		assertTrue(shown, shown.contains("dialog:\n    [text] Choose your ride\n"));
		// A further tap past the last page closes the banner.
		assertFalse(start.run("tap ivNext").contains("dialog:"));

		// Signing out and in again must open home directly: the tutorial video is not shown a
		// second time.
		shown = start.run("tap Menu", "tap \"Asha Rao\"", "tap \"Log out\"", "type editTextPhone " + StandInServer.PHONE,
				"tap buttonSendOtp", "type editTextOtp {otpSentTo " + StandInServer.PHONE + "}", "tap buttonVerifyOtp");
		assertTrue(shown, shown.contains("[HomeActivity]"));
		// The acceptance plays a sound because accept was turned on.
		assertTrue(start.run("tap Car", "tap \"Request a ride\"", "server acceptRequest d2", "wait 6 real").contains("  sound: ride_status_update\n"));
		// Arrival and start were not turned on, so neither plays a sound.
		assertFalse(start.run("push {driverArrived 1001}").contains("sound:"));
		assertFalse(start.run("push {startRide 1001}").contains("sound:"));
		// a sound is let go once it has played (the end's sound here plays five seconds)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		assertTrue(start.run("push {endRide 1001 4.5}").contains("  sound: ride_status_update\n"));
		// The player is taken right after the end's sound starts, so the shadow checked below is
		// that sound's player.
		MediaPlayer sound = SoundMediaPlayer.INSTANCE.getPlayer();
		start.run("wait 4");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
	}
}
