package product.clicklabs.jugnoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View.MeasureSpec;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProgressWheelTest {

	private final Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

	private void drawAfter(ProgressWheel wheel, long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		wheel.draw(canvas);
	}

	@Test
	public void turnsWhileSpinningAndHoldsStillWhenStopped() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ProgressWheel wheel = new ProgressWheel(activity);
		wheel.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int size = Math.round(40 * activity.getResources().getDisplayMetrics().density);
		assertEquals(size, wheel.getMeasuredWidth());
		wheel.layout(0, 0, size, size);
		assertTrue(wheel.isSpinning());

		wheel.draw(canvas);
		drawAfter(wheel, 200);
		assertEquals(ProgressWheel.DEGREES_PER_SECOND / 5, wheel.getStartAngle(), 0.01f);

		wheel.stopSpinning();
		assertFalse(wheel.isSpinning());
		drawAfter(wheel, 500);
		assertEquals(ProgressWheel.DEGREES_PER_SECOND / 5, wheel.getStartAngle(), 0.01f);

		// spinning again takes up from where it stood, not from when it stopped
		wheel.spin();
		drawAfter(wheel, 0);
		drawAfter(wheel, 200);
		assertEquals(2 * ProgressWheel.DEGREES_PER_SECOND / 5, wheel.getStartAngle(), 0.01f);
	}
}
