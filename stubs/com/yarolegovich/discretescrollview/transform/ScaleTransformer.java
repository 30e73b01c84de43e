/*
 * STAND-IN for com.yarolegovich.discretescrollview.transform.ScaleTransformer of DiscreteScrollView
 * (not served by Maven Central): scales each item of the row by its distance from the centre, the
 * centred item at the maximum scale, those one item width or more away at the minimum, linearly
 * between.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer {

	private final float maxScale;
	private final float minScale;
	private final Pivot.X pivotX;
	private final Pivot.Y pivotY;

	private ScaleTransformer(Builder builder) {
		maxScale = builder.maxScale;
		minScale = builder.minScale;
		pivotX = builder.pivotX;
		pivotY = builder.pivotY;
	}

	/**
	 * Scales the item lying {@code position} item widths from the centre (negative: to the left).
	 */
	public void transformItem(View item, float position) {
		pivotX.setOn(item);
		pivotY.setOn(item);
		float closeness = 1f - Math.min(Math.abs(position), 1f);
		float scale = minScale + (maxScale - minScale) * closeness;
		item.setScaleX(scale);
		item.setScaleY(scale);
	}

	public static class Builder {
		private float maxScale = 1f;
		private float minScale = 0.8f;
		private Pivot.X pivotX = Pivot.X.CENTER;
		private Pivot.Y pivotY = Pivot.Y.CENTER;

		public Builder setMaxScale(float scale) {
			maxScale = scale;
			return this;
		}

		public Builder setMinScale(float scale) {
			minScale = scale;
			return this;
		}

		public Builder setPivotX(Pivot.X pivot) {
			pivotX = pivot;
			return this;
		}

		public Builder setPivotY(Pivot.Y pivot) {
			pivotY = pivot;
			return this;
		}

		public ScaleTransformer build() {
			return new ScaleTransformer(this);
		}
	}
}
