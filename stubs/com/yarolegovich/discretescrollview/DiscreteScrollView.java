/*
 * STAND-IN for com.yarolegovich.discretescrollview.DiscreteScrollView (not served by Maven Central):
 * a RecyclerView that shows its items in a horizontal row with the current one in the middle, snaps
 * to the item nearest the centre when a scroll ends, and gives each item's distance from the centre
 * to the item transformer.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;


public class DiscreteScrollView extends RecyclerView {

	private ScaleTransformer itemTransformer;
	private int offscreenItems;
	/** How long a scroll by one item takes. */
	private int itemTransitionTimeMillis = 150;

	public DiscreteScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This layout manager can later be replaced; the library's view refuses another layout
		// manager.
		setLayoutManager(new RowLayoutManager(context));
		addItemDecoration(new EdgeItemsCentring());
		new CentreSnap().attachToRecyclerView(this);
	}

	/**
	 * Only a ScaleTransformer is taken here; the library takes any DiscreteScrollItemTransformer.
	 */
	public void setItemTransformer(ScaleTransformer transformer) {
		itemTransformer = transformer;
		transformItems();
	}

	/** How many items beyond those on screen are laid out on each side. */
	public void setOffscreenItems(int items) {
		offscreenItems = items;
		requestLayout();
	}

	public void setItemTransitionTimeMillis(int millis) {
		itemTransitionTimeMillis = millis;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		transformItems();
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		transformItems();
	}

	/** How far the item's middle is right of the row's middle, in pixels. */
	private int distanceFromCentre(View item) {
		return (item.getLeft() + item.getRight()) / 2 - getWidth() / 2;
	}

	private View itemNearestCentre() {
		View nearest = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (nearest == null || Math.abs(distanceFromCentre(child)) < Math.abs(distanceFromCentre(nearest))) {
				nearest = child;
			}
		}
		return nearest;
	}

	private void transformItems() {
		if (itemTransformer == null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getWidth() > 0) {
				itemTransformer.transformItem(child, distanceFromCentre(child) / (float) child.getWidth());
			}
		}
	}

	/** The row; it lays out the offscreen items too and scrolls to an item by centring it. */
	private class RowLayoutManager extends LinearLayoutManager {

		RowLayoutManager(Context context) {
			super(context, HORIZONTAL, false);
		}

		@Override
		protected void calculateExtraLayoutSpace(@NonNull State state, @NonNull int[] extraLayoutSpace) {
			super.calculateExtraLayoutSpace(state, extraLayoutSpace);
			int itemWidth = getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
			extraLayoutSpace[0] += offscreenItems * itemWidth;
			extraLayoutSpace[1] += offscreenItems * itemWidth;
		}

		@Override
		public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
			CentringScroller scroller = new CentringScroller();
			scroller.setTargetPosition(position);
			startSmoothScroll(scroller);
		}
	}

	/** Scrolls until its target item is in the middle, one item per item transition time. */
	private class CentringScroller extends LinearSmoothScroller {

		CentringScroller() {
			super(getContext());
		}

		@Override
		public int calculateDxToMakeVisible(View view, int snapPreference) {
			return -distanceFromCentre(view);
		}

		@Override
		protected int calculateTimeForScrolling(int dx) {
			View item = getChildCount() > 0 ? getChildAt(0) : null;
			if (item == null || item.getWidth() == 0) {
				return itemTransitionTimeMillis;
			}
			return (int) Math.ceil((double) itemTransitionTimeMillis * Math.abs(dx) / item.getWidth());
		}

		@Override
		protected int calculateTimeForDeceleration(int dx) {
			return calculateTimeForScrolling(dx);
		}
	}

	/** Snaps to the item nearest the middle, measured without the insets of the first and last items. */
	private class CentreSnap extends LinearSnapHelper {

		@Override
		public View findSnapView(LayoutManager layoutManager) {
			return itemNearestCentre();
		}

		@Override
		public int[] calculateDistanceToFinalSnap(@NonNull LayoutManager layoutManager, @NonNull View targetView) {
			return new int[]{distanceFromCentre(targetView), 0};
		}

		@Override
		protected SmoothScroller createScroller(@NonNull LayoutManager layoutManager) {
			return new CentringScroller();
		}
	}

	/** Insets the first and last items so that they too can stand in the middle. */
	private static class EdgeItemsCentring extends ItemDecoration {

		@Override
		public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
			int position = parent.getChildLayoutPosition(view);
			int width = view.getLayoutParams().width;
			view.measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);
			int inset = Math.max(0, (parent.getWidth() - view.getMeasuredWidth()) / 2);
			outRect.set(position == 0 ? inset : 0, 0, position == state.getItemCount() - 1 ? inset : 0, 0);
		}
	}
}
