/*
 * Checks the feedback reasons adapter: tapping a reason's view toggles it. Each toggle reports the
 * change and then the comments box visibility, and the ticked reasons come out as comma-joined ids
 * and names.
 */
package product.clicklabs.jugnoo.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import product.clicklabs.jugnoo.datastructure.FeedbackReason;

@RunWith(RobolectricTestRunner.class)
public class FeedbackReasonsAdapterTest {

	@Test
	public void tickedReasonsAreSentAndKeepTheCommentsBoxOpen() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		List<String> events = new ArrayList<>();
		FeedbackReasonsAdapter adapter = new FeedbackReasonsAdapter(activity, new ArrayList<>(Arrays.asList(
				new FeedbackReason(4, "Late"), new FeedbackReason(7, "Rude"), new FeedbackReason(9, "Dirty car"))),
				new FeedbackReasonsAdapter.FeedbackReasonsListEventHandler() {
					@Override
					public void onReasonSelectionChanged(boolean checked, String reason) {
						events.add(reason + " " + checked);
					}

					@Override
					public void onCommentsVisibilityChanged(int visibility) {
						events.add(visibility == View.VISIBLE ? "comments shown" : "comments hidden");
					}
				});
		// A bare ListView serves only as parent for getView.
		ListView grid = new ListView(activity);
		// Views are built with no view to reuse, for reasons 0 and 2.
		View late = adapter.getView(0, null, grid), dirty = adapter.getView(2, null, grid);
		assertEquals("Dirty car", ((TextView) dirty).getText().toString());

		late.performClick();
		dirty.performClick();
		// Ids and names follow list order, here Late (4) then Dirty car (9).
		assertEquals("4,9", adapter.getSelectedReasonIds());
		assertEquals("Late,Dirty car", adapter.getSelectedReasons());
		late.performClick();
		dirty.performClick();
		// With nothing ticked, both strings come out empty.
		assertEquals("", adapter.getSelectedReasonIds());
		// The comments box stays shown while any reason is still ticked: after Late is unticked,
		// Dirty car keeps it open. Only unticking the last hides it.
		assertEquals(Arrays.asList("Late true", "comments shown", "Dirty car true", "comments shown",
				"Late false", "comments shown", "Dirty car false", "comments hidden"), events);
	}
}
