/*
 * Drives PushDialog from a JSON payload stored in Prefs under push_dialog_content, the same entry
 * the dialog is expected to reset to {} once it closes. The tests cover an image push, a text-only
 * push, payloads that must show nothing, and a video push whose playback position is saved as a
 * percentage and restored on resume. Video playback is faked: prepare hands the VideoView's
 * prepared listener a ShadowMediaPlayer and advances the main looper by 400 ms, and each test then
 * fires the seek-complete listener by hand. The click callback joins its three arguments into one
 * string so a single assertion checks all of them.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Set;

import product.clicklabs.jugnoo.utils.Prefs;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class PushDialogTest {

	/**
	 * A loopback URL. prepare registers media info for exactly this source, which
	 * ShadowMediaPlayer needs before setDataSource will accept it.
	 */
	private static final String VIDEO = "http://127.0.0.1:9/promo/clip.mp4";

	private AppCompatActivity activity;
	private PushDialog pushDialog;
	/**
	 * Written only by the click callback, as deepindex|url|restaurantId, so a null value means the
	 * callback never ran.
	 */
	private String clicked;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		pushDialog = new PushDialog(activity, (deepindex, url, restaurantId) ->
				clicked = deepindex + "|" + url + "|" + restaurantId);
	}

	@After
	public void tearDown() {
		// Closes any dialog a test left open.
		pushDialog.dismissDialog(false);
	}

	/** Shows a push as the home screen does: the payload is the stored push content. */
	private Dialog show(JSONObject payload) {
		Prefs.with(activity).save("push_dialog_content", payload.toString());
		pushDialog.showFromJson(Prefs.with(activity).getString("push_dialog_content", "{}"));
		// Reads the dialog field directly. The tests expect it to be null whenever nothing was
		// shown.
		return pushDialog.dialog;
	}

	private static JSONObject push() throws Exception {
		return new JSONObject().put("show_dialog", 1).put("title", "Weekend offer")
				.put("message", "20% off your next ride").put("button_text", "Book now");
	}

	private static int visibility(Dialog dialog, int id) {
		return dialog.findViewById(id).getVisibility();
	}

	private String storedContent() {
		return Prefs.with(activity).getString("push_dialog_content", null);
	}

	@Test
	public void anImagePushShowsTheImageAndItsButtonOpensTheLink() throws Exception {
		// "image" stands in for a missing "picture"
		Dialog dialog = show(push().put("image", "http://127.0.0.1:9/promo/offer.png")
				.put("deepindex", 3).put("restaurant_id", 7));

		Button button = dialog.findViewById(R.id.button);
		ImageView image = dialog.findViewById(R.id.imageView);
		// Only the placeholder resource is expected on the image view; the test never supplies the
		// image itself.
		assertEquals(R.drawable.ic_notification_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertFalse(shadowOf(dialog).isCancelable());

		button.performClick();
		// The middle part is empty because this payload sets no url. Deepindex 3 and restaurant_id
		// 7 pass through as given.
		assertEquals("3||7", clicked);
		// After the button click, the stored push content is expected to be reset to {}.
		assertEquals("{}", storedContent());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aPushWithoutMediaShowsTextOnlyAndClosesWithoutTheCallback() throws Exception {
		// A url alone brings no media, so both the image view and the video container are expected
		// to be GONE.
		Dialog dialog = show(push().put("url", "https://example.org/offer"));
		assertEquals(View.GONE, visibility(dialog, R.id.imageView));
		assertEquals(View.GONE, visibility(dialog, R.id.rlSimpleVideoView));

		// a tap on the card keeps it, the backdrop closes it
		dialog.findViewById(R.id.linearLayoutInner).performClick();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.relative).performClick();
		assertFalse(dialog.isShowing());
		assertNull(clicked);
		// Closing through the backdrop resets the stored content just as the button does, but it
		// never calls the click callback.
		assertEquals("{}", storedContent());

		Dialog again = show(push());
		// The close icon behaves like the backdrop: the content is reset and the callback is not
		// called.
		again.findViewById(R.id.imageViewClose).performClick();
		assertFalse(again.isShowing());
		assertEquals("{}", storedContent());
		assertNull(clicked);
	}

	@Test
	public void nothingIsShownForAnEmptyOrSwitchedOffPush() throws Exception {
		// An empty object, show_dialog 0, and text that is not JSON are each expected to leave the
		// dialog field null.
		assertNull(show(new JSONObject()));
		assertNull(show(push().put("show_dialog", 0)));
		pushDialog.showFromJson("not json");
		assertNull(pushDialog.dialog);
	}

	@Test
	public void aVideoPushPlaysAndComesBackWhereItWasLeft() throws Exception {
		// Takes a snapshot of the live threads, so that threads started during this test can be
		// told apart at the end.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// An empty picture together with a video is expected to make the dialog use the video
		// view.
		Dialog dialog = show(push().put("picture", "").put("video", VIDEO));
		VideoView video = dialog.findViewById(R.id.simpleVideoView);
		ShadowVideoView shadowVideo = shadowOf(video);
		// The shadow view reports no length on its own. Setting 60000 ms gives the percentage
		// arithmetic below concrete numbers.
		shadowVideo.setDuration(60000);
		assertEquals(View.VISIBLE, visibility(dialog, R.id.progressWheel));

		// prepared: plays from the start and the wheel goes once the seek is done
		MediaPlayer player = prepare(shadowVideo);
		// Nothing has been saved yet, so the seek after prepare is expected to land at 0.
		assertEquals(0, video.getCurrentPosition());
		shadowOf(player).invokeSeekCompleteListener();
		assertEquals(View.GONE, visibility(dialog, R.id.progressWheel));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		// the screen goes away 12 s in (20% of a minute) and comes back
		video.seekTo(12000);
		// 12000 of 60000 ms is 12000 * 100 / 60000 = 20, so videoTime is expected to hold 20.
		pushDialog.saveVideoPosition();
		assertEquals(20, Prefs.with(activity).getInt("videoTime", -1));
		pushDialog.resumeVideo();
		assertEquals(View.VISIBLE, visibility(dialog, R.id.progressWheel));
		// Rewinds first, so a position of 12000 after prepare can only come from the restored
		// share: 20% of 60000 ms.
		video.seekTo(0);
		player = prepare(shadowVideo);
		assertEquals(12000, video.getCurrentPosition());
		shadowOf(player).invokeSeekCompleteListener();
		// Once the restoring seek completes, the stored share is expected to be reset to 0.
		assertEquals(0, Prefs.with(activity).getInt("videoTime", -1));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		// at the end it starts over
		shadowVideo.getOnCompletionListener().onCompletion(player);
		assertEquals(0, video.getCurrentPosition());

		pushDialog.dismissDialog(true);
		assertFalse(dialog.isShowing());
		assertEquals("{}", storedContent());
		// Dismissing with true is expected to reset the stored content and also to clear the
		// dialog field.
		assertNull(pushDialog.dialog);
		// the video's position timer ends with it
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
				thread.join(1000);
				assertFalse(thread.getName(), thread.isAlive());
			}
		}
	}

	@Test
	public void aPauseAskedForBeforeTheSeekEndsKeepsTheVideoPaused() throws Exception {
		// a picture that is a video plays as the video
		Dialog dialog = show(push().put("picture", VIDEO));
		ShadowVideoView shadowVideo = shadowOf((VideoView) dialog.findViewById(R.id.simpleVideoView));
		shadowVideo.setDuration(60000);
		// The picture URL itself is expected to be set as the video path.
		assertEquals(VIDEO, shadowVideo.getVideoPath());

		// Pausing before the player is prepared should leave the view in its PAUSE state.
		pushDialog.pauseVideo();
		assertEquals(ShadowVideoView.PAUSE, shadowVideo.getCurrentVideoState());
		pushDialog.resumeVideo();
		MediaPlayer player = prepare(shadowVideo);
		shadowOf(player).invokeSeekCompleteListener();
		// Although resume started a new prepare and seek, the earlier pause is expected to keep
		// the player PAUSED instead of STARTED, and the dialog object stays the same.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		assertSame(dialog, pushDialog.dialog);
	}

	/** The video view's player gets ready: the dialog seeks to the stored share 400 ms later. */
	private static MediaPlayer prepare(ShadowVideoView shadowVideo) throws Exception {
		// Registers 60 s of media with no preparation delay for VIDEO. Without this, the shadow
		// player rejects the data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(VIDEO);
		// Marks the player as prepared directly, without calling prepare(), so the dialog's
		// listener receives a player that is ready.
		shadowOf(player).setState(ShadowMediaPlayer.State.PREPARED);
		shadowVideo.getOnPreparedListener().onPrepared(player);
		// Advances the clock past the delayed seek, so by the time this returns the dialog has
		// already asked for its seek.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return player;
	}
}
