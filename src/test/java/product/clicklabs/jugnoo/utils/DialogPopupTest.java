/*
 * Checks DialogPopup's alerts on a Robolectric activity: a new alert replaces the one showing, a
 * button tap reaches the listener given for it, and dismissAlertPopup closes the current alert.
 * ShadowAlertDialog.getLatestDialog picks up each dialog right after it is shown.
 */
package product.clicklabs.jugnoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogPopupTest {

	@Test
	public void oneAlertAtATimeAndItsButtonReachesTheListener() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		List<String> clicks = new ArrayList<>();

		DialogPopup.alertPopup(activity, "", "first");
		AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		DialogPopup.alertPopupTwoButtonsWithListeners(activity, "Title", "second", "Call", "Cancel",
				view -> clicks.add("call"), view -> clicks.add("cancel"), true, true);
		AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Showing the second alert dismissed the first, so only one is up.
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());

		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs any work the click posted to the main looper before the recorded clicks are read;
		// only the cancel listener may have fired.
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("cancel"), clicks);

		DialogPopup.alertPopupWithListener(activity, "third", view -> clicks.add("ok"));
		AlertDialog third = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Closes the third alert without a button tap, so its OK listener never runs.
		DialogPopup.dismissAlertPopup();
		assertFalse(third.isShowing());
	}
}
