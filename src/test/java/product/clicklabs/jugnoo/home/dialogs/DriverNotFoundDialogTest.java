/*
 * Hosts DriverNotFoundDialog as a fragment in an activity that implements its listener, starting
 * from a fresh AutoData. A tip typed into the dialog is added to both ends of the fare range. OK
 * stores the tip in Data.autoData.additionalFare, and the next dialog opens with that tip cut to a
 * whole number. A lone dot counts as no tip, and an empty field brings back the hint and drops the
 * currency prefix. Cancel calls onCancel once, stores no tip and removes the fragment.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class DriverNotFoundDialogTest {

	/** The home screen's side: it hosts the dialog and hears the rider's answer. */
	public static class HostActivity extends AppCompatActivity implements DriverNotFoundDialog.RideRequestConfirmListener {
		/**
		 * Counts the calls to onCancel.
		 */
		int cancelled;

		@Override
		public void onFareConfirmed() {
		}

		@Override
		public void onCancel() {
			cancelled++;
		}
	}

	private HostActivity activity;

	@Before
	public void signedIn() {
		// The shared AutoData is replaced so that a tip kept by an earlier test does not prefill
		// the dialog.
		Data.autoData = new AutoData("INR", "km");
		activity = Robolectric.buildActivity(HostActivity.class).setup().get();
	}

	/** Shows the dialog the way HomeActivity.showDriverNotFoundDialog does. */
	private DriverNotFoundDialog show(RequestRideConfirm ride) {
		FragmentTransaction fts = activity.getSupportFragmentManager().beginTransaction();
		DriverNotFoundDialog frag = DriverNotFoundDialog.newInstance(ride);
		frag.show(fts, DriverNotFoundDialog.class.getSimpleName());
		// Idling commits the transaction, so requireView has a view to return.
		shadowOf(Looper.getMainLooper()).idle();
		return frag;
	}

	private static String text(DriverNotFoundDialog dialog, int id) {
		return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
	}

	private static void typeTip(DriverNotFoundDialog dialog, String tip) {
		((PrefixedEditText) dialog.requireView().findViewById(R.id.etAdditionalFare)).setText(tip);
	}

	private static void click(DriverNotFoundDialog dialog, int id) {
		dialog.requireView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTipIsAddedToTheFareRangeAndConfirmedForTheNextRequest() {
		RequestRideConfirm ride = new RequestRideConfirm("Sector 17", "Railway Station", "Auto", 1, 2,
				"₹100 - ₹150", 0, 100, 150, 1, false);
		DriverNotFoundDialog dialog = show(ride);
		assertEquals("₹100 - ₹150", text(dialog, R.id.tvFare));
		assertEquals("₹100 - ₹150", text(dialog, R.id.tvTotalFare));

		typeTip(dialog, "12.5");
		PrefixedEditText tip = dialog.requireView().findViewById(R.id.etAdditionalFare);
		// With a tip of 12.5, the range 100 to 150 becomes 112.5 to 162.5.
		assertEquals("₹112.5 - ₹162.5", text(dialog, R.id.tvTotalFare));
		// While the field holds text, the hint is cleared and the ₹ prefix is drawn as the left
		// compound drawable.
		assertNull(tip.getHint());
		assertEquals("₹", tip.getPrefix());
		assertSame(tip.getTextDrawable(), tip.getCompoundDrawables()[0]);

		click(dialog, R.id.btnOk);
		assertEquals(12.5, Data.autoData.additionalFare, 0);

		// No driver again: the dialog opens with the tip given, cut to a whole number.
		DriverNotFoundDialog again = show(ride);
		// The stored 12.5 comes back as 12, so the total becomes ₹112 - ₹162.
		assertEquals("12", text(again, R.id.etAdditionalFare));
		assertEquals("₹112 - ₹162", text(again, R.id.tvTotalFare));
	}

	@Test
	public void aDotIsNoTipAndCancelKeepsNone() {
		DriverNotFoundDialog dialog = show(new RequestRideConfirm("Sector 17", "", "Bike", 1, 2,
				"₹80", 80, 60, 90, 1, false));
		assertEquals("₹80", text(dialog, R.id.tvFare));
		// The drop is empty in this ride, so the drop group is hidden.
		assertEquals(View.GONE, dialog.requireView().findViewById(R.id.groupDrop).getVisibility());

		typeTip(dialog, ".");
		// A lone dot parses to no tip, so the total stays at the single fare of ₹80.
		assertEquals("₹80", text(dialog, R.id.tvTotalFare));

		typeTip(dialog, "");
		PrefixedEditText tip = dialog.requireView().findViewById(R.id.etAdditionalFare);
		assertEquals(activity.getString(R.string.hint_tip_amount), tip.getHint().toString());
		// With the field empty, the prefix drawable is removed.
		assertNull(tip.getCompoundDrawables()[0]);

		click(dialog, R.id.btnCancel);
		assertEquals(1, activity.cancelled);
		assertEquals(0, Data.autoData.additionalFare, 0);
		// The fragment is gone from the manager under the tag it was shown with.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(DriverNotFoundDialog.class.getSimpleName()));
	}
}
