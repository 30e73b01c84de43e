/*
 * Checks that CircleTransform crops a 120×80 red bitmap to the largest square, 80×80, and keeps
 * only a circle in it. Native graphics mode makes Robolectric draw real pixels, so single pixels
 * can be read.
 */
package com.squareup.picasso;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTransformTest {

	@Test
	public void cropsToACircleInTheLargestSquare() {
		Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		Bitmap circle = new CircleTransform().transform(photo);
		assertEquals(80, circle.getWidth());
		assertEquals(80, circle.getHeight());
		// The corners lie outside the inscribed circle of radius 40, so they are transparent.
		assertEquals(Color.TRANSPARENT, circle.getPixel(0, 0));
		assertEquals(Color.TRANSPARENT, circle.getPixel(79, 79));
		assertEquals(Color.RED, circle.getPixel(40, 40));
	}
}
