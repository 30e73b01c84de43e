/*
 * Shows the drop-change confirmation through EditDropConfirmation.Companion.show with a pickup, a
 * new drop and a message, and records what the host activity hears. Positive closes the dialog,
 * then reports the confirmation followed by the edited destination: the drop's coordinates, its
 * name used as both address and place name, and index 0. Negative closes the dialog and reports
 * nothing.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class EditDropDialogTest {

	/** The home screen's side: it hears the rider's answer. */
	public static class HostActivity extends AppCompatActivity implements EditDropDialog.Callback {
		/**
		 * The callbacks heard, in order.
		 */
		final List<String> calls = new ArrayList<>();

		@Override
		public void onEditDropConfirmed() {
			calls.add("confirmed");
		}

		@Override
		public void onDestinationEdited(LatLng latLng, String address, String placeName, Integer index) {
			calls.add(latLng.latitude + "," + latLng.longitude + " " + address + " / " + placeName + " / " + index);
		}
	}

	private HostActivity activity;
	private Dialog dialog;

	/** Shows the confirmation the way HomeActivity does for a drop searched during a ride. */
	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		// Neither 42 nor "place-1" appears in anything the activity hears.
		dialog = EditDropConfirmation.Companion.show(activity, 42, new LatLng(30.74, 76.78), "Sector 17",
				new LatLng(30.70, 76.80), "Railway Station", "place-1", "The fare will change with the new drop");
	}

	private String text(int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void confirmingHandsTheNewDropToTheActivity() {
		assertTrue(dialog.isShowing());
		assertEquals("The fare will change with the new drop", text(R.id.textViewMessage));
		assertEquals("Sector 17", text(R.id.textViewPickup));
		assertEquals("Railway Station", text(R.id.textViewDrop));

		dialog.findViewById(R.id.buttonPositive).performClick();
		assertFalse(dialog.isShowing());
		// Confirmed comes first; 30.70 prints as 30.7, and the place name is the drop's name and
		// not "place-1".
		assertEquals(List.of("confirmed", "30.7,76.8 Railway Station / Railway Station / 0"), activity.calls);
	}

	@Test
	public void cancellingKeepsTheDrop() {
		dialog.findViewById(R.id.buttonNegative).performClick();
		assertFalse(dialog.isShowing());
		// Cancelling calls neither callback.
		assertTrue(activity.calls.isEmpty());
	}
}
