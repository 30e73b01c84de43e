package product.clicklabs.jugnoo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that shows a fixed prefix (a currency symbol, say) before the typed text. The prefix
 * is drawn by a drawable at the start of the field, so it is never part of the text itself.
 */
public class PrefixedEditText extends AppCompatEditText {

	private String prefix;
	private TextDrawable textDrawable;
	/** The prefix's own colour; null: the text's. */
	private Integer prefixTextColor;

	public PrefixedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getPrefix() {
		return prefix;
	}

	/** Shows the prefix before the text, in the field's own font and size and the prefix colour. */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
		// The prefix is measured with the paint as it is now. Set the font and text size before
		// the prefix, or the bounds will not fit it.
		textDrawable = new TextDrawable(prefix);
		// The prefix takes the left slot and replaces any drawable already there.
		setCompoundDrawables(textDrawable, null, null, null);
	}

	public void setPrefixTextColor(int color) {
		prefixTextColor = color;
		// A redraw lets the drawable read the new colour when it next draws.
		invalidate();
	}

	/** The drawable showing the prefix; null until a prefix is set. */
	public Drawable getTextDrawable() {
		return textDrawable;
	}

	private class TextDrawable extends Drawable {

		private final String text;
		private int alpha = 255;
		private ColorFilter colorFilter;

		TextDrawable(String text) {
			this.text = text;
			int width = (int) Math.ceil(getPaint().measureText(text));
			// Bounds are set here because setCompoundDrawables uses a drawable's bounds as they
			// are given.
			setBounds(0, 0, width, getLineHeight());
		}

		@Override
		public void draw(Canvas canvas) {
			// A copy of the field's paint, so the prefix's alpha and filter leave the text alone.
			Paint paint = new Paint(getPaint());
			paint.setColor(prefixTextColor == null ? getCurrentTextColor() : prefixTextColor);
			// The drawable's alpha scales the colour's own alpha. For example, 128 on an opaque
			// colour gives 128 * 255 / 255 = 128.
			paint.setAlpha(alpha * paint.getAlpha() / 255);
			paint.setColorFilter(colorFilter);
			// The baseline sits at -ascent, which puts the top of the glyphs at the top of the
			// bounds.
			canvas.drawText(text, 0, -paint.ascent(), paint);
		}

		@Override
		public void setAlpha(int alpha) {
			this.alpha = alpha;
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			this.colorFilter = colorFilter;
		}

		@Override
		public int getOpacity() {
			// Only the glyphs are drawn and the rest stays clear, hence translucent.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
