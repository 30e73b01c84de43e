package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import production.movex.customer.R;

/**
 * An indeterminate progress indicator: an arc running round a faint circle. It spins from the
 * start, whenever it is shown; {@link #stopSpinning()} holds the arc still and {@link #spin()} sets
 * it going again. {@link #setInstantProgress} shows a fraction instead, as a still arc.
 */
public class ProgressWheel extends View {

	/** Degrees the arc turns in a second. */
	static final float DEGREES_PER_SECOND = 270f;
	/** The length of the arc, in degrees. */
	private static final float ARC_SWEEP = 100f;
	private static final int DEFAULT_SIZE_DP = 40;
	private static final int BAR_WIDTH_DP = 4;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleBounds = new RectF();
	private boolean spinning = true;
	/** Where the arc starts, in degrees clockwise from three o'clock. */
	private float startAngle = 0f;
	/** When the arc was last moved; -1 until the first frame after it starts spinning. */
	private long lastFrameTime = -1;
	/** The fraction shown by setInstantProgress, from 0 to 1; -1 while the wheel shows none. */
	private float progress = -1f;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float barWidth = dp(BAR_WIDTH_DP);
		for (Paint paint : new Paint[]{rimPaint, barPaint}) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(barWidth);
		}
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		rimPaint.setColor(context.getResources().getColor(R.color.progress_wheel_rim));
		barPaint.setColor(context.getResources().getColor(R.color.progress_wheel_bar));
	}

	public void spin() {
		spinning = true;
		progress = -1f;
		lastFrameTime = -1;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		invalidate();
	}

	/**
	 * Stops the wheel and shows the fraction (0 to 1, such as the time left) as an arc clockwise
	 * from twelve o'clock, at once.
	 */
	public void setInstantProgress(float progress) {
		// Clamping keeps a negative fraction from reaching -1, the value that brings back the
		// spinning arc. A fraction of 1.5 shows a full circle.
		this.progress = Math.max(0f, Math.min(1f, progress));
		spinning = false;
		invalidate();
	}

	boolean isSpinning() {
		return spinning;
	}

	float getStartAngle() {
		return startAngle;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) dp(DEFAULT_SIZE_DP);
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The largest circle that fits inside the padding, its stroke included.
		float inset = rimPaint.getStrokeWidth() / 2f;
		float width = w - getPaddingLeft() - getPaddingRight();
		float height = h - getPaddingTop() - getPaddingBottom();
		// At 40 dp on a 2.0-density screen with no padding, the view is 80 px and the stroke 8, so
		// the inset is 4 and the circle 72 px, from 4 to 76. The zero floor keeps the bounds valid
		// when padding leaves no room.
		float diameter = Math.max(0f, Math.min(width, height) - 2 * inset);
		float left = getPaddingLeft() + (width - diameter) / 2f;
		float top = getPaddingTop() + (height - diameter) / 2f;
		circleBounds.set(left, top, left + diameter, top + diameter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
		if (spinning) {
			long now = SystemClock.uptimeMillis();
			// The first frame after spin() or a visibility change only records the time, so a long
			// pause does not make the arc jump.
			if (lastFrameTime >= 0) {
				// The arc turns by the time passed, not by a fixed step per frame, so its speed
				// holds at any frame rate: 20 ms at 270°/s moves it 5.4°. The modulo keeps the
				// angle below 360.
				startAngle = (startAngle + DEGREES_PER_SECOND * (now - lastFrameTime) / 1000f) % 360f;
			}
			lastFrameTime = now;
		}
		if (progress >= 0f) {
			canvas.drawArc(circleBounds, -90f, progress * 360f, false, barPaint);
		} else {
			// Minus 90 moves the zero angle from three o'clock to twelve.
			canvas.drawArc(circleBounds, startAngle - 90f, ARC_SWEEP, false, barPaint);
		}
		// Only a spinning, visible wheel asks for the next frame; spin() and onVisibilityChanged
		// start the loop again.
		if (spinning && getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// A hidden wheel does not draw, so the time it was hidden is not counted as turning.
		lastFrameTime = -1;
		if (visibility == VISIBLE) {
			invalidate();
		}
	}

	private float dp(int value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
