/*
 * Draws an ETA marker with real native graphics and checks that the ETA text is painted in its
 * head and that a longer ETA widens the bitmap.
 */
package product.clicklabs.jugnoo.utils;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomMapMarkerCreatorTest {

	@Test
	public void etaIsWrittenOnAHeadWideEnoughForIt() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap marker = CustomMapMarkerCreator.createEtaMarkerBitmap(context, "8", 40);
		int whitePixels = 0;
		// the upper half of the head holds the ETA, "min" is under it
		for (int y = 0; y < marker.getWidth() / 2; y++) {
			for (int x = 0; x < marker.getWidth(); x++) {
				// Only fully opaque white pixels count; more than 20 of them in the rows above
				// half the width shows that the text was drawn.
				if (marker.getPixel(x, y) == 0xFFFFFFFF) {
					whitePixels++;
				}
			}
		}
		assertTrue(whitePixels > 20);
		// "1200" needs more room than "8", so its bitmap must be wider.
		assertTrue(CustomMapMarkerCreator.createEtaMarkerBitmap(context, "1200", 40).getWidth() > marker.getWidth());
	}
}
