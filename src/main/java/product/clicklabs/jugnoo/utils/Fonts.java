package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, taken from the system's sans-serif family by weight.
 */
public class Fonts {

	/**
	 * The context goes unused: these are system font families, not fonts from the app's assets.
	 */
	public static Typeface regular(Context context) {
		return Typeface.create("sans-serif", Typeface.NORMAL);
	}

	public static Typeface medium(Context context) {
		return Typeface.create("sans-serif-medium", Typeface.NORMAL);
	}

	public static Typeface light(Context context) {
		return Typeface.create("sans-serif-light", Typeface.NORMAL);
	}

	/** The emphasised texts: fares, titles and buttons. */
	public static Typeface emphasisTypeface(Context context) {
		// The bold style of the regular family, not a family of its own weight.
		return Typeface.create("sans-serif", Typeface.BOLD);
	}
}
