/*
 * Launches YoutubeVideoActivity with and without a video id and reads back the player screen, the
 * tutorial-skipped preference and any toast. playerScreen reads the text shown by the first child
 * of the player view. playToTheEnd taps the player and then lets the main looper run for the delay
 * after which a finished video skips the screen.
 */
package product.clicklabs.jugnoo.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import product.clicklabs.jugnoo.utils.Prefs;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static String playerScreen(YoutubeVideoActivity activity) {
		return ((TextView) ((ViewGroup) activity.findViewById(R.id.youtube_view)).getChildAt(0)).getText().toString();
	}

	private boolean tutorialSkipped() {
		// The flag the screen stores once the tutorial is skipped, read from the app_prefs
		// preferences; false when absent.
		return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("sp_youtube_tutorial_skipped", false);
	}

	/** Plays the video to its end and waits the 1.5 seconds after which the screen skips itself. */
	private static void playToTheEnd(YoutubeVideoActivity activity) {
		activity.findViewById(R.id.youtube_view).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	@Test
	public void withoutAVideoNothingIsCuedOrSkipped() {
		YoutubeVideoActivity activity = Robolectric.buildActivity(YoutubeVideoActivity.class,
				new Intent(context, YoutubeVideoActivity.class)).setup().get();

		// With no video id in the intent nothing is cued, and even a played end neither sets the
		// flag nor finishes the activity.
		assertEquals("", playerScreen(activity));
		playToTheEnd(activity);
		assertFalse(tutorialSkipped());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aStoredBlankKeyFailsTheInitialization() {
		Prefs.with(context).save("customer_youtube_api_key", " ");
		// A key of a single space is stored before the launch, so initialization runs with it.
		Intent intent = YoutubeVideoActivity.createIntent(context, "tutorial-42");
		YoutubeVideoActivity activity = Robolectric.buildActivity(YoutubeVideoActivity.class, intent).setup().get();

		assertEquals("", playerScreen(activity));
		// The failure shows as a toast naming the error DEVELOPER_KEY_INVALID, and nothing is
		// cued.
		assertEquals(activity.getString(R.string.youtube_player_error, "DEVELOPER_KEY_INVALID"), ShadowToast.getTextOfLatestToast());
	}
}
