package product.clicklabs.jugnoo.rentals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class InstructionDialogTest {

	@Test
	public void theRentingStepsAreShownUntilGotIt() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		InstructionDialog.show(activity);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.rental_instructions_steps),
				((TextView) dialog.findViewById(R.id.tvInstructionSteps)).getText().toString());
		dialog.findViewById(R.id.tvGotIt).performClick();
		assertFalse(dialog.isShowing());
	}
}
