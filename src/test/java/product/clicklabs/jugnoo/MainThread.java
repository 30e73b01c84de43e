package product.clicklabs.jugnoo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helper: runs the main thread while the server answers on its own threads. */
public class MainThread {

	/** Runs the main thread until the condition holds, for ten seconds at the most. */
	public static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// 1000 rounds of about 10 ms each give ten seconds at the most.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The test fails if the condition still does not hold after the last round.
		assertTrue(condition.getAsBoolean());
	}
}
