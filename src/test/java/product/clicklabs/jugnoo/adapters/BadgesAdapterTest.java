/*
 * Checks that tapping badge rows in a RecyclerView toggles each badge's selection and asks the
 * hosting screen to scroll on every tap. The screen is a minimal activity that only records the
 * offsets it is asked to scroll to.
 */
package product.clicklabs.jugnoo.adapters;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import product.clicklabs.jugnoo.ListRows;
import product.clicklabs.jugnoo.datastructure.FeedBackInfo.ImageBadge;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class BadgesAdapterTest {

	/** A rating screen: it brings the tapped badge to the middle. */
	public static class RatingActivity extends AppCompatActivity implements BadgesAdapter.BadgesClickListener {
		/**
		 * Offset argument of each scroll request, in call order; the position argument is not
		 * kept.
		 */
		final List<Integer> scrolledTo = new ArrayList<>();

		@Override
		public void scrollToPosition(int position, int offset) {
			scrolledTo.add(offset);
		}
	}

	@Test
	public void badgesAreGivenAndTakenBackByTaps() {
		RatingActivity activity = Robolectric.buildActivity(RatingActivity.class).setup().get();
		BadgesAdapter adapter = new BadgesAdapter(activity, new ArrayList<>(Arrays.asList(
				new ImageBadge(1, "Polite", ""), new ImageBadge(2, "Clean car", ""), new ImageBadge(3, "Safe driving", ""))));
		ListRows rows = new ListRows(activity);
		rows.recyclerView.setAdapter(adapter);
		assertEquals("Clean car", rows.text(1, R.id.tvBadgeName));

		// Tapping rows 2 then 0 selects badges 3 and 1.
		rows.row(2).performClick();
		rows.row(0).performClick();
		// The ids come out comma-joined in list order, not tap order.
		assertEquals("1,3", adapter.getSelectedBadgeIds());
		// A second tap on row 2 deselects badge 3.
		rows.row(2).performClick();
		assertEquals("1", adapter.getSelectedBadgeIds());
		// All three taps asked for a scroll, the deselecting one too, each with an offset equal to
		// the tapped row.
		assertEquals(Arrays.asList(2, 0, 2), activity.scrolledTo);
	}
}
