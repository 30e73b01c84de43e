/*
 * Shows a CancellationChargesDialog with a title and a message, and records each callback together
 * with whether the dialog was still up at that moment. The positive and negative buttons close the
 * dialog before their callback runs. A tap inside the card leaves the dialog open, while a tap on
 * the backdrop closes it and reports only onDismiss.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class CancellationChargesDialogTest {

	private AppCompatActivity activity;
	/** What the callbacks saw: which one ran, and whether the dialog was still showing then. */
	private final List<String> calls = new ArrayList<>();
	private Dialog dialog;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// The callbacks read the dialog field, which holds the result of show; the callbacks only
		// run on later clicks, after the field is set.
		dialog = new CancellationChargesDialog(activity, new CancellationChargesDialog.Callback() {
			@Override
			public void onPositiveClick() {
				calls.add("positive, showing " + dialog.isShowing());
			}

			@Override
			public void onNegativeClick() {
				calls.add("negative, showing " + dialog.isShowing());
			}

			@Override
			public void onDismiss() {
				calls.add("dismiss");
			}
		}).show("Cancellation charges", "You will be charged ₹50 for cancelling now");
	}

	private String text(int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void theChargesAreShownAndTheRiderMayGoOnCancelling() {
		assertTrue(dialog.isShowing());
		assertEquals("Cancellation charges", text(R.id.textViewTitle));
		assertEquals("You will be charged ₹50 for cancelling now", text(R.id.textViewMessage));
		// The positive button reads as cancel_ride and the negative one as keep_ride, so the
		// positive answer goes on with the cancel.
		assertEquals(activity.getString(R.string.cancel_ride), text(R.id.buttonPositive));

		dialog.findViewById(R.id.buttonPositive).performClick();
		// Only the positive entry is recorded, and the dialog was already closed when it ran.
		assertEquals(List.of("positive, showing false"), calls);
	}

	@Test
	public void theRiderMayKeepTheRideOrCloseWithoutAnswering() {
		assertEquals(activity.getString(R.string.keep_ride), text(R.id.buttonNegative));
		dialog.findViewById(R.id.buttonNegative).performClick();
		assertEquals(List.of("negative, showing false"), calls);

		calls.clear();
		dialog.show();
		// A tap on the inner card must not close the dialog.
		dialog.findViewById(R.id.linearLayoutInner).performClick();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.relative).performClick();
		// The dismissal is reported through the main looper, so the looper is idled before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("dismiss"), calls);
	}
}
