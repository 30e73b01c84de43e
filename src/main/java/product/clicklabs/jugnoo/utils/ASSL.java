package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Scales a layout drawn in pixels for a design screen (720 x 1134) to the device's screen:
 * sizes, margins, paddings and text sizes of the view and all its children.
 */
public class ASSL {

	/**
	 * Static: the latest ASSL built sets the scales every caller reads, marker labels included.
	 * Both stay 1 until one is built.
	 */
	private static float xScale = 1f, yScale = 1f;

	public ASSL(Activity activity, ViewGroup rootView, int designHeight, int designWidth, boolean keepAspectRatio) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		xScale = (float) metrics.widthPixels / designWidth;
		// Example: a 1080-wide screen over the 720 design gives xScale 1.5. With the aspect ratio
		// kept, yScale is 1.5 as well, whatever the height.
		yScale = keepAspectRatio ? xScale : (float) metrics.heightPixels / designHeight;
		scale(rootView);
	}

	/** The smaller of the two scales, for sizes that must fit both ways. */
	public static float minRatio() {
		return Math.min(xScale, yScale);
	}

	/** The scale across: device width over design width. */
	public static float getXScale() {
		return xScale;
	}

	/** The scale down: device height over design height (the X scale when the aspect ratio is kept). */
	public static float getYScale() {
		return yScale;
	}

	/**
	 * Lets go of a screen's views as it is destroyed: the backgrounds' callbacks to the views are
	 * cut and the view groups emptied, so the drawables no longer hold the views.
	 */
	public static void unbindViews(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView children are left alone, since AdapterView does not support removeAllViews.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindViews(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	private static void scale(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			// Only positive sizes are scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) stay as they
			// are. The cast truncates: 15 px at 1.5 is 22.5, giving 22.
			if (params.width > 0) {
				params.width = (int) (params.width * xScale);
			}
			if (params.height > 0) {
				params.height = (int) (params.height * yScale);
			}
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
				margins.setMargins((int) (margins.leftMargin * xScale), (int) (margins.topMargin * yScale),
						(int) (margins.rightMargin * xScale), (int) (margins.bottomMargin * yScale));
			}
			view.setLayoutParams(params);
		}
		view.setPadding((int) (view.getPaddingLeft() * xScale), (int) (view.getPaddingTop() * yScale),
				(int) (view.getPaddingRight() * xScale), (int) (view.getPaddingBottom() * yScale));
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// Text takes the smaller scale so it fits both ways. getTextSize is in px, hence
			// COMPLEX_UNIT_PX.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * minRatio());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				scale(group.getChildAt(i));
			}
		}
	}
}
