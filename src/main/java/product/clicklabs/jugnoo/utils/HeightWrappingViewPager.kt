package product.clicklabs.jugnoo.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

/**
 * Reports its height as that of its tallest child when the parent does not fix the height; a fixed
 * height passes through unchanged.
 */
class HeightWrappingViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        var mode = MeasureSpec.getMode(heightMeasureSpec)
        // When the height is not fixed, wrap it to the tallest child.
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // super is called first so the child views are laid out before they are measured.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            var height = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // Each child is measured with no height limit, so one taller than the offered
                // space still reports its full height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                val h = child.measuredHeight
                if (h > height) height = h
            }
            // With no children the height stays 0, so the pager collapses to zero height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        }
        // super is called again so the new specs are treated as exact measurements
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
