package com.yarolegovich.discretescrollview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscreteScrollViewTest {

	/** Ten items 100 px wide in a row 300 px wide. */
	private DiscreteScrollView row;
	private final List<Integer> currentItems = new ArrayList<>();

	@Before
	public void setUp() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		row = new DiscreteScrollView(activity, null);
		row.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@NonNull
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				View item = new View(parent.getContext());
				item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
				return new RecyclerView.ViewHolder(item) {
				};
			}

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			}

			@Override
			public int getItemCount() {
				return 10;
			}
		});
		row.setItemTransformer(new ScaleTransformer.Builder().setMaxScale(1.5f).setMinScale(0.8f)
				.setPivotX(Pivot.X.CENTER).setPivotY(Pivot.Y.CENTER).build());
		row.addOnItemChangedListener((holder, position) -> currentItems.add(position));
		activity.setContentView(row, new ViewGroup.LayoutParams(300, 100));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View item(int position) {
		return row.findViewHolderForAdapterPosition(position).itemView;
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void theFirstItemStartsInTheMiddleAtTheMaximumScale() {
		assertEquals(List.of(0), currentItems);
		assertEquals(100, item(0).getLeft());
		assertEquals(1.5f, item(0).getScaleX(), 0.001f);
		assertEquals(0.8f, item(1).getScaleY(), 0.001f);
		assertEquals(50f, item(0).getPivotX(), 0.001f);
	}

	@Test
	public void aDragReleasedNearerTheNextItemSnapsToIt() {
		long time = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250, 50, 0));
		for (int x = 240; x >= 180; x -= 10) {
			time += 500;
			row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, 50, 0));
		}
		// Item 1 is now less than half an item right of the middle, scaled between the two scales.
		float distance = (item(1).getLeft() + 50 - 150) / 100f;
		assertTrue(distance > 0 && distance < 0.5f);
		assertEquals(0.8f + 0.7f * (1 - distance), item(1).getScaleX(), 0.001f);
		time += 500;
		row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 180, 50, 0));
		settle();

		assertEquals(List.of(0, 1), currentItems);
		assertEquals(100, item(1).getLeft());
		assertEquals(1.5f, item(1).getScaleX(), 0.001f);
		assertEquals(0.8f, item(0).getScaleX(), 0.001f);
	}

	@Test
	public void smoothScrollToPositionCentresTheItem() {
		row.setItemTransitionTimeMillis(300);
		row.smoothScrollToPosition(6);
		settle();

		assertEquals(List.of(0, 6), currentItems);
		assertEquals(100, item(6).getLeft());
		assertEquals(1.5f, item(6).getScaleX(), 0.001f);
	}
}
