/*
 * Checks SavedAddressPickupDialog, which offers a saved place as the pickup. Its icon follows the
 * place's name, No reports onNoClick, and a tap on the backdrop closes it reporting neither
 * answer. Callback results land in selected and noClicks, so each test can read which answer, if
 * any, was given. A place without an address is expected to be offered as a point of interest and
 * to log exactly one analytics event under GAUtils.TAG, which the test reads back through
 * ShadowLog.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mimevo.analytics.GAUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.SearchResult;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class SavedAddressPickupDialogTest {

	private AppCompatActivity activity;
	private SearchResult selected;
	/**
	 * Counts onNoClick calls; it stays at 0 when the dialog closes any other way.
	 */
	private int noClicks;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	private Dialog show(SearchResult place) {
		return new SavedAddressPickupDialog(activity, place, new SavedAddressPickupDialog.Callback() {
			@Override
			public void onSavedAddressSelected(SearchResult searchResult) {
				selected = searchResult;
			}

			@Override
			public void onNoClick() {
				noClicks++;
			}
		}).showDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static int visibility(Dialog dialog, int id) {
		return dialog.findViewById(id).getVisibility();
	}

	private static int icon(Dialog dialog) {
		// Reads the resource id the icon drawable was created from, so tests can compare it with
		// R.drawable values.
		return shadowOf(((ImageView) dialog.findViewById(R.id.imageViewType)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void noKeepsTheCurrentPickup() {
		Dialog dialog = show(new SearchResult("work", "Sector 5, Salt Lake", "p2", 22.57, 88.43));
		// A place named work is expected to get ic_work; other names, such as Gym below, get
		// ic_loc_other.
		assertEquals(R.drawable.ic_work, icon(dialog));

		dialog.findViewById(R.id.btnNo).performClick();
		assertEquals(1, noClicks);
		assertNull(selected);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closingItOtherwiseAnswersNeither() {
		Dialog dialog = show(new SearchResult("Gym", "3 Lake Road", "p3", 22.51, 88.36));
		assertEquals(R.drawable.ic_loc_other, icon(dialog));

		// A tap on the inner card keeps the dialog open; only the outer view closes it.
		dialog.findViewById(R.id.rlInner).performClick();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.rv).performClick();
		assertFalse(dialog.isShowing());
		assertNull(selected);
		assertEquals(0, noClicks);
	}

	@Test
	public void aPlaceWithoutAddressIsOfferedAsAPointOfInterest() {
		// Clears earlier log lines, so the count below includes only this dialog's events.
		ShadowLog.clear();
		Dialog dialog = show(new SearchResult("", "", "p4", 22.5, 88.3));

		assertEquals(activity.getString(R.string.close_to_point_of_interest), text(dialog, R.id.textHead));
		// With no address, the address row, its separator and the name are all expected to be
		// hidden.
		assertEquals(View.GONE, visibility(dialog, R.id.relative));
		assertEquals(View.GONE, visibility(dialog, R.id.viewSep));
		assertEquals(View.GONE, visibility(dialog, R.id.textViewSearchName));
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag(GAUtils.TAG);
		assertEquals(1, events.size());
		assertEquals("Rides / Pickup location different from current location Popup / Request location close to a P.O.I.",
				events.get(0).msg);
	}

	@Test
	public void aPlaceWithoutNameIsOfferedToo() {
		// A null name is expected not to stop the dialog from showing.
		assertTrue(show(new SearchResult(null, "3 Lake Road", "p5", 22.51, 88.36)).isShowing());
	}
}
