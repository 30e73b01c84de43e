package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager for a list that wraps its items: across the list it is as big as its
 * biggest item, counting every item, not only those on screen (a plain one grows and shrinks
 * as bigger items scroll in and out). Along the list it wraps the items, up to the room it has.
 */
public class LinearLayoutManagerForResizableRecyclerView extends LinearLayoutManager {

	public LinearLayoutManagerForResizableRecyclerView(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		// With auto-measure off, RecyclerView calls this onMeasure with the specs its parent
		// gives.
		return false;
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int paddingWidth = getPaddingLeft() + getPaddingRight();
		int paddingHeight = getPaddingTop() + getPaddingBottom();
		int width = 0;
		int height = 0;
		Rect decor = new Rect();
		// Every item is bound and measured on each measure, so the cost grows with the item count.
		for (int i = 0; i < state.getItemCount(); i++) {
			View child = recycler.getViewForPosition(i);
			calculateItemDecorationsForChild(child, decor);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int horizontal = decor.left + decor.right + params.leftMargin + params.rightMargin;
			int vertical = decor.top + decor.bottom + params.topMargin + params.bottomMargin;
			// Padding, decorations and margins come off the room a child may take.
			child.measure(ViewGroup.getChildMeasureSpec(widthSpec, paddingWidth + horizontal, params.width),
					ViewGroup.getChildMeasureSpec(heightSpec, paddingHeight + vertical, params.height));
			int childWidth = child.getMeasuredWidth() + horizontal;
			int childHeight = child.getMeasuredHeight() + vertical;
			// Each view goes back to the recycler so the layout pass can use it again.
			recycler.recycleView(child);
			// Along the list sizes add up, across it the largest wins: horizontal items of 100x40
			// and 80x60 give 180x60 before padding.
			if (getOrientation() == HORIZONTAL) {
				width += childWidth;
				height = Math.max(height, childHeight);
			} else {
				width = Math.max(width, childWidth);
				height += childHeight;
			}
		}
		// chooseSize keeps an EXACTLY spec's size, caps at an AT_MOST spec, and never goes below
		// the minimum.
		setMeasuredDimension(chooseSize(widthSpec, width + paddingWidth, getMinimumWidth()),
				chooseSize(heightSpec, height + paddingHeight, getMinimumHeight()));
	}
}
