/*
 * Shows the low-bid and high-bid dialogs from EnterBidDialog.Companion, and each accepted bid
 * reaches the bids list as text. With false, the low-bid dialog hides its title and bid field and
 * submits the minimum; with true, it prefills the minimum and refuses a typed bid below it,
 * showing the message as the field's error. The high-bid dialog keeps itself open with an error
 * until a bid is typed.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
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
public class EnterBidDialogTest {

	private AppCompatActivity activity;
	/**
	 * Each bid the dialogs hand back, in order.
	 */
	private final List<String> bids = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static EditText bid(Dialog dialog) {
		return dialog.findViewById(R.id.editTextBid);
	}

	@Test
	public void aLowBidIsRaisedToTheMinimumAndAHighOneRetyped() {
		// As HomeActivity shows them for a fixed fare of 125.
		Dialog low = EnterBidDialog.Companion.showLowBidDialog(activity, "Your bid must be at least ₹100",
				"Raise to ₹100", 100.0, false, bids::add);
		assertEquals("Your bid must be at least ₹100", text(low, R.id.textViewMessage));
		assertEquals(View.GONE, low.findViewById(R.id.textViewTitle).getVisibility());
		assertEquals(View.GONE, low.findViewById(R.id.linearLayoutBid).getVisibility());
		assertEquals("Raise to ₹100", text(low, R.id.buttonBid));
		// With its bid field hidden, the button submits the minimum: 100.0 arrives as "100".
		low.findViewById(R.id.buttonBid).performClick();
		assertFalse(low.isShowing());

		Dialog high = EnterBidDialog.Companion.showHighBidDialog(activity, null, "Your bid is too high",
				"Suggested fare: ₹100", "₹", "Confirm", true, bids::add);
		assertEquals("₹", text(high, R.id.textViewPrefix));
		// The suggestion is shown as the field's hint and not as its text, so a click with the
		// field empty is refused.
		assertEquals("Suggested fare: ₹100", bid(high).getHint().toString());
		high.findViewById(R.id.buttonBid).performClick();
		assertTrue(high.isShowing());
		assertEquals(activity.getString(R.string.error_bid_value), bid(high).getError().toString());
		bid(high).setText("250");
		high.findViewById(R.id.buttonBid).performClick();
		assertFalse(high.isShowing());
		assertEquals(List.of("100", "250"), bids);
	}

	@Test
	public void aTypedBidBelowTheMinimumIsRefused() {
		Dialog low = EnterBidDialog.Companion.showLowBidDialog(activity, "Your bid must be at least ₹100",
				"Confirm", 100.0, true, bids::add);
		assertEquals("100", bid(low).getText().toString());
		// 80 is below the minimum of 100, so the dialog stays open and nothing is submitted.
		bid(low).setText("80");
		low.findViewById(R.id.buttonBid).performClick();
		assertTrue(low.isShowing());
		assertEquals("Your bid must be at least ₹100", bid(low).getError().toString());
		assertTrue(bids.isEmpty());

		// 120.5 is accepted and passed on just as typed.
		bid(low).setText("120.5");
		low.findViewById(R.id.buttonBid).performClick();
		assertFalse(low.isShowing());
		assertEquals(List.of("120.5"), bids);
	}
}
