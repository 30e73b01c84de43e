/*
 * Measures and pokes several custom views outside a real window: NonScrollGridView, a RecyclerView
 * with LinearLayoutManagerForResizableRecyclerView, KeyboardLayoutListener and
 * RatingBarMenuFeedback. Each test builds its view on the activity and calls measure, layout or
 * click itself, then reads sizes, callbacks or selection state.
 */
package product.clicklabs.jugnoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.utils.RatingBarMenuFeedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {

	/**
	 * Built anew for each test, since JUnit makes a new instance per test method.
	 */
	private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

	@Test
	public void gridIsAsTallAsAllItsRows() {
		NonScrollGridView grid = new NonScrollGridView(activity, null);
		grid.setNumColumns(2);
		// Seven items, each a view at least 50 high; the layout resource is 0 because getView
		// builds the views itself.
		grid.setAdapter(new ArrayAdapter<String>(activity, 0, Collections.nCopies(7, "")) {
			@NonNull @Override public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				View item = new View(activity);
				item.setMinimumHeight(50);
				return item;
			}
		});
		grid.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
		// Seven items in two columns make four rows, 4 x 50 = 200, above the 100 the AT_MOST spec
		// allows: the grid takes its full height.
		assertEquals(4 * 50, grid.getMeasuredHeight());
	}

	@Test
	public void listIsAsTallAsItsTallestItemEvenOffScreen() {
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManagerForResizableRecyclerView(activity, LinearLayoutManager.HORIZONTAL, false));
		final int[] heights = {40, 40, 40, 90};
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				View item = new FrameLayout(activity);
				// Each item is 200 wide, so three of them fill a width of 600.
				item.setLayoutParams(new RecyclerView.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
				return new RecyclerView.ViewHolder(item) { };
			}
			@Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
				holder.itemView.setMinimumHeight(heights[position]);
			}
			@Override public int getItemCount() { return heights.length; }
		});
		// three items fill the width: the tallest is off screen
		list.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
		// The fourth item, 90 high, is off screen yet sets the height; the width takes the full
		// 600 allowed.
		assertEquals(90, list.getMeasuredHeight());
		assertEquals(600, list.getMeasuredWidth());
	}

	@Test
	public void keyboardIsReportedWhenTheLayoutShrinksAndGrowsBack() {
		FrameLayout layout = new FrameLayout(activity);
		TextView filler = new TextView(activity);
		layout.addView(filler);
		List<String> events = new ArrayList<>();
		KeyboardLayoutListener listener = new KeyboardLayoutListener(layout, filler, new KeyboardLayoutListener.KeyBoardStateHandler() {
			@Override public void keyboardOpened() { events.add("opened"); }
			@Override public void keyBoardClosed() { events.add("closed"); }
		});
		listener.setResizeTextView(false);
		// 50 dp in pixels, so the small shrink is the same on any screen density.
		int smallShrink = (int) (50 * activity.getResources().getDisplayMetrics().density);
		// Heights in order: full, shrunk by 50 dp, shrunk to 900, unchanged, full again.
		for (int height : new int[]{1500, 1500 - smallShrink, 900, 900, 1500}) {
			layout.layout(0, 0, 700, height);
			// Called by hand after each layout, as no attached view tree fires it.
			listener.onGlobalLayout();
		}
		// The 50 dp shrink reports nothing, the drop to 900 reports opened once even when
		// repeated, and the return to 1500 reports closed.
		assertEquals(List.of("opened", "closed"), events);
	}

	@Test
	public void tappingAStarScoresItAndLightsTheStarsUpToIt() {
		RatingBarMenuFeedback ratingBar = new RatingBarMenuFeedback(activity, null);
		List<Float> scores = new ArrayList<>();
		ratingBar.setOnScoreChanged(scores::add);
		// Child 2 is the third star, so the score is 3.
		ratingBar.getChildAt(2).performClick();
		assertEquals(List.of(3f), scores);
		assertTrue(ratingBar.getChildAt(2).isSelected());
		assertFalse(ratingBar.getChildAt(3).isSelected());
		// Setting the score with false reaches no listener, and a score of 0 lights no star.
		ratingBar.setScore(0f, false);
		assertEquals(1, scores.size());
		assertFalse(ratingBar.getChildAt(0).isSelected());
	}
}
