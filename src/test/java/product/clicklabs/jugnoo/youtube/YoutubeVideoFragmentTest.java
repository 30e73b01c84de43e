/*
 * Checks that YoutubeVideoFragment, a platform fragment added through getFragmentManager, cues the
 * video id it was given before initialization, and cues later ids as soon as they are set.
 */
package product.clicklabs.jugnoo.youtube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoFragmentTest {

	@Test
	public void cuesTheIdSetBeforeInitializationAndANewIdAtOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		YoutubeVideoFragment fragment = new YoutubeVideoFragment();
		// Set before the fragment is attached; it is cued only after initialization.
		fragment.setVideoId("first-video");
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Initialization finishes on the main looper, so the looper is run before the screen is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView screen = (TextView) ((ViewGroup) fragment.getView()).getChildAt(0);
		assertEquals("\u25B6 first-video", screen.getText().toString());

		// The player is already initialized, so the new id shows without running the looper.
		fragment.setVideoId("second-video");
		assertEquals("\u25B6 second-video", screen.getText().toString());
	}
}
