/*
 * STAND-IN for com.yarolegovich.discretescrollview.transform.Pivot of DiscreteScrollView (not served
 * by Maven Central): the point of an item that its scale is taken around.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public final class Pivot {

	private Pivot() {
	}

	/** Across the item. */
	public enum X {
		/**
		 * The library also offers LEFT and RIGHT.
		 */
		CENTER;

		void setOn(View item) {
			item.setPivotX(item.getWidth() / 2f);
		}
	}

	/** Down the item. */
	public enum Y {
		CENTER;

		void setOn(View item) {
			item.setPivotY(item.getHeight() / 2f);
		}
	}
}
