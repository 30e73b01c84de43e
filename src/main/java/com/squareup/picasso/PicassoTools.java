package com.squareup.picasso;

/**
 * The app's own helper, kept in Picasso's package because Picasso's memory cache is not public.
 */
public class PicassoTools {

	/** Empties Picasso's memory cache, so pictures of a signed-out user are not shown again. */
	public static void clearCache(Picasso picasso) {
		// Only Picasso's memory cache is emptied here.
		picasso.cache.clear();
	}
}
