package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that does not scroll on its own: it is as tall as all its rows, for use inside a
 * scrolling screen.
 */
public class NonScrollListView extends ListView {

	public NonScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the height spec is replaced, and the width spec is kept. Shifting by 2 keeps the size
	 * out of the top two bits, where a spec holds its mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can hold lets the list measure every row
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
