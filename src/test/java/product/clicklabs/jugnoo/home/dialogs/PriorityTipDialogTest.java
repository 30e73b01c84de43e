/*
 * Checks under Robolectric that PriorityTipDialog shows the fare factor, reports the rider's
 * answer through its Callback, and is not shown at all when no priority tip applies. Every dialog
 * a test shows records its answers in one shared list, so a single assertion checks both which
 * answers came and in what order.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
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
public class PriorityTipDialogTest {

	private AppCompatActivity activity;
	/**
	 * Shared by every dialog a test shows. JUnit builds a fresh test instance for each test
	 * method, so the list starts empty in each test.
	 */
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	/**
	 * Returns whatever show() returns. The second test expects null when the dialog is skipped,
	 * and in that case onConfirmed(true) is expected to be called straight away.
	 */
	private Dialog show(double fareFactor, int category) {
		return new PriorityTipDialog(activity, fareFactor, category, new PriorityTipDialog.Callback() {
			@Override
			public void onCancelled() {
				calls.add("cancelled");
			}

			@Override
			public void onConfirmed(boolean skip) {
				calls.add("confirmed, skip " + skip);
			}
		}).show();
	}

	@Test
	public void theFareFactorIsShownAndEitherAcceptedOrTheRequestCancelled() {
		Dialog dialog = show(1.5, 1);
		assertEquals("1.5x the normal fare",
				((TextView) dialog.findViewById(R.id.textViewFareFactor)).getText().toString());
		// Confirm is expected to close the dialog and to report skip false, which becomes the
		// first entry in calls.
		dialog.findViewById(R.id.buttonConfirm).performClick();
		assertFalse(dialog.isShowing());

		Dialog again = show(2, 2);
		assertEquals("2x the normal fare", ((TextView) again.findViewById(R.id.textViewFareFactor)).getText().toString());
		again.findViewById(R.id.buttonCancel).performClick();
		assertFalse(again.isShowing());
		assertEquals(List.of("confirmed, skip false", "cancelled"), calls);
	}

	@Test
	public void withoutAPriorityTipTheRequestGoesOnUnasked() {
		// Category 0 and a factor of 1.0 are each expected to skip the dialog. Each call returns
		// null and confirms with skip true.
		assertNull(show(1.5, 0));
		assertNull(show(1.0, 1));
		assertEquals(List.of("confirmed, skip true", "confirmed, skip true"), calls);
	}
}
