package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import production.movex.customer.R;

/**
 * Draws the bitmaps of the map's markers: pickup and drop pins, the ETA on the pickup, labels,
 * and drawables at a given size.
 */
public class CustomMapMarkerCreator {

	/**
	 * TEXT_COLOR also serves as the white of rings, dots and the plus.
	 */
	private static final int PICKUP_COLOR = 0xFF2E7D32, DROP_COLOR = 0xFFD32F2F, TEXT_COLOR = 0xFFFFFFFF;

	/** Text size of the labels on a screen of the design's size, in px. */
	private static final float LABEL_TEXT_SIZE = 24f;

	/**
	 * The drawable drawn width x height dp.
	 */
	public static Bitmap createMarkerBitmap(Context context, int drawableId, float width, float height) {
		return draw(ContextCompat.getDrawable(context, drawableId), dp(context, width), dp(context, height));
	}

	/**
	 * The drawable at its own size.
	 */
	public static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
		Drawable drawable = ContextCompat.getDrawable(context, drawableId);
		return draw(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	private static Bitmap draw(Drawable drawable, float width, float height) {
		// At least 1 x 1, since createBitmap rejects a zero size; a drawable without an intrinsic
		// size reports -1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width)), Math.max(1, Math.round(height)), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The pickup pin.
	 */
	public static Bitmap createPinBitmap(Context context) {
		return createPinWithSaveBitmap(context, false);
	}

	/**
	 * The pickup pin; with offerSave a "+" on its head, for a place that can be saved.
	 */
	public static Bitmap createPinWithSaveBitmap(Context context, boolean offerSave) {
		return markedPin(context, PICKUP_COLOR, offerSave);
	}

	/**
	 * The drop pin; with offerSave a "+" on its head, for a place that can be saved.
	 */
	public static Bitmap createDropMarkerBitmap(Context context, boolean offerSave) {
		return markedPin(context, DROP_COLOR, offerSave);
	}

	/**
	 * The drop as a dot ringed in white, for the end of a route.
	 */
	public static Bitmap createDefaultDropMarkerBitmap(Context context) {
		float radius = dp(context, 8), ring = dp(context, 2);
		// Example: density 2 gives a radius of 16 and a ring of 4, so the bitmap is 40 x 40 px.
		int size = (int) Math.ceil(2 * (radius + ring));
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// White disc first, the colored one over it, leaving a white ring of the ring width.
		canvas.drawCircle(size / 2f, size / 2f, radius + ring, fill(TEXT_COLOR));
		canvas.drawCircle(size / 2f, size / 2f, radius, fill(DROP_COLOR));
		return bitmap;
	}

	/**
	 * The pickup pin with the ETA in minutes on its head ("5" over "min"), the head as large as the
	 * text needs.
	 */
	public static Bitmap createEtaMarkerBitmap(Context context, String eta, int textSize) {
		// "min" is drawn at 0.6 of the ETA's size.
		Paint etaPaint = text(textSize), minPaint = text(textSize * 0.6f);
		String min = context.getString(R.string.marker_eta_min);
		float textWidth = Math.max(etaPaint.measureText(eta), minPaint.measureText(min));
		// The head fits the wider of the two lines, at least 0.8 x textSize, plus 4 dp. Example:
		// textSize 30 with a short ETA gives 24 px + 4 dp.
		float radius = Math.max(textWidth / 2, textSize * 0.8f) + dp(context, 4);
		Bitmap bitmap = pin(radius, PICKUP_COLOR);
		Canvas canvas = new Canvas(bitmap);
		// The paint is centered, so x = radius is the middle of the head. The ETA's baseline is at
		// the head's center and "min" sits one small line below it.
		canvas.drawText(eta, radius, radius, etaPaint);
		canvas.drawText(min, radius, radius + minPaint.getTextSize(), minPaint);
		return bitmap;
	}

	/**
	 * The pickup's label: "5 min" on a bubble pointing at the spot.
	 */
	public static Bitmap createTextMarkerBitmap(Context context, String eta, int textSize) {
		return bubble(context, eta + " " + context.getString(R.string.marker_eta_min), textSize, PICKUP_COLOR);
	}

	/**
	 * A stop's label (such as "D2") on a bubble pointing at the spot, its text scaled to the screen.
	 */
	public static Bitmap createTextMarkerBitmap(Context context, ASSL screenScaler, String text) {
		// The size follows ASSL's latest scale: at minRatio 1.5, the 24 px design size becomes 36
		// px.
		return bubble(context, text, LABEL_TEXT_SIZE * ASSL.minRatio(), DROP_COLOR);
	}

	private static Bitmap markedPin(Context context, int color, boolean plus) {
		float radius = dp(context, 14);
		Bitmap bitmap = pin(radius, color);
		Canvas canvas = new Canvas(bitmap);
		Paint white = fill(TEXT_COLOR);
		if (plus) {
			// The plus arms run from r/2 to 1.5r, crossing at the head's center.
			white.setStrokeWidth(radius / 4);
			canvas.drawLine(radius / 2, radius, radius * 1.5f, radius, white);
			canvas.drawLine(radius, radius / 2, radius, radius * 1.5f, white);
		} else {
			canvas.drawCircle(radius, radius, radius / 3, white);
		}
		return bitmap;
	}

	/** A round head of the radius over a point whose tip, at the bottom middle, marks the spot. */
	private static Bitmap pin(float radius, int color) {
		// Width 2r and height 2.8r, so the tip of the point is the bitmap's bottom middle.
		// Example: r = 28 px gives 56 x 79.
		Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(radius * 2), (int) Math.ceil(radius * 2.8f), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = fill(color);
		canvas.drawCircle(radius, radius, radius, paint);
		Path point = new Path();
		// The point starts at 1.6r, inside the circle, so the head and the point join without a
		// gap.
		point.moveTo(radius * 0.2f, radius * 1.6f);
		point.lineTo(radius * 1.8f, radius * 1.6f);
		point.lineTo(radius, radius * 2.8f);
		point.close();
		canvas.drawPath(point, paint);
		return bitmap;
	}

	/** The text on a rounded box with a small point under its middle marking the spot. */
	private static Bitmap bubble(Context context, String text, float textSize, int color) {
		Paint textPaint = text(textSize);
		float padding = dp(context, 6), pointer = dp(context, 6);
		float width = textPaint.measureText(text) + 2 * padding, height = textSize + 2 * padding;
		// The extra pointer height below the box holds the point.
		Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(height + pointer), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = fill(color);
		canvas.drawRoundRect(new RectF(0, 0, width, height), padding, padding, paint);
		Path point = new Path();
		point.moveTo(width / 2 - pointer, height);
		point.lineTo(width / 2 + pointer, height);
		point.lineTo(width / 2, height + pointer);
		point.close();
		canvas.drawPath(point, paint);
		// the baseline sits so that the text's middle is the box's middle
		canvas.drawText(text, width / 2, height / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		return bitmap;
	}

	private static Paint fill(int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		return paint;
	}

	private static Paint text(float textSize) {
		Paint paint = fill(TEXT_COLOR);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		return paint;
	}

	private static float dp(Context context, float dp) {
		// dp to px: 14 dp at density 3 is 42 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
