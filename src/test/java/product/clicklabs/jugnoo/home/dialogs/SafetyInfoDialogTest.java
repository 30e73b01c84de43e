/*
 * Checks that SafetyInfoDialog, shown as a fragment over a host activity, keeps its continue
 * button disabled until the agree box is ticked. Continuing reports acceptance through
 * SafetyInfoDialog.Callback and closes the dialog. The host activity implements the callback
 * itself, so the dialog is expected to reach it through its activity. Closing with the close icon
 * must report nothing.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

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
public class SafetyInfoDialogTest {

	/** The home screen's side: it hears that the rider accepted the safety measures. */
	public static class HostActivity extends AppCompatActivity implements SafetyInfoDialog.Callback {
		/**
		 * One entry for each onStateChanged call, in the order the calls arrived.
		 */
		final List<Boolean> states = new ArrayList<>();

		@Override
		public void onStateChanged(boolean safetyState) {
			states.add(safetyState);
		}
	}

	private HostActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(HostActivity.class).setup().get();
	}

	/** Shows the dialog the way HomeActivity.showSafetyInfoDialog does. */
	private SafetyInfoDialog show() {
		SafetyInfoDialog dialog = SafetyInfoDialog.Companion.newInstance();
		dialog.show(activity.getSupportFragmentManager().beginTransaction(), SafetyInfoDialog.class.getName());
		// Runs the main looper so the transaction commits and the dialog's view exists before
		// requireView is called.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private void click(SafetyInfoDialog dialog, int id) {
		dialog.requireView().findViewById(id).performClick();
		// Runs the main looper after each click, so a dismissal posted to it has finished before
		// shown() checks the fragment manager.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean shown() {
		// Looks the dialog up by the tag show() used. The result is null once the dialog is
		// dismissed.
		return activity.getSupportFragmentManager().findFragmentByTag(SafetyInfoDialog.class.getName()) != null;
	}

	@Test
	public void theRiderGoesOnOnlyOnceTheMeasuresAreAccepted() {
		SafetyInfoDialog dialog = show();
		assertFalse(dialog.requireView().findViewById(R.id.btnContinue).isEnabled());

		((CheckBox) dialog.requireView().findViewById(R.id.cbSafetyAgree)).setChecked(true);
		assertTrue(dialog.requireView().findViewById(R.id.btnContinue).isEnabled());
		click(dialog, R.id.btnContinue);
		assertEquals(List.of(true), activity.states);
		assertFalse(shown());

		click(show(), R.id.ivClose);
		assertFalse(shown());
		// Still only one entry: the close icon dismisses the dialog without calling
		// onStateChanged.
		assertEquals(1, activity.states.size());
	}
}
