/*
 * Drives a TouchableMapFragment through the map it hands out: camera moves, a marker, a finger
 * drag and clearing the map. MapsRenderer.install runs on the activity before the fragment is
 * added, and its polylinesShown and markersShown read back what the map's view shows. Work is
 * posted to the main looper, so after each action idle advances the looper's clock before
 * callbacks are checked. A MapStateListener subclass records its callbacks in told, so their order
 * can be checked.
 */
package product.clicklabs.jugnoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mapsrenderer.MapsRenderer;

@RunWith(RobolectricTestRunner.class)
public class TouchableMapFragmentTest {

	/**
	 * DRIVER lies north of PICKUP, so a camera moving between them shows a rising latitude.
	 */
	private static final LatLng PICKUP = new LatLng(30.7333, 76.7794), DRIVER = new LatLng(30.7400, 76.7800);

	/**
	 * Advances the paused main looper by ms and runs what falls due; idle(0) runs only what is due
	 * now.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Builds a single-pointer event stamped with the current uptime, sends it through the view's
	 * normal dispatch and recycles it.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void theMapFragmentGetsAWorkingMapThatTheHomeScreenDrawsOnAndMoves() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MapsRenderer.install(activity);
		TouchableMapFragment fragment = new TouchableMapFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		GoogleMap[] ready = new GoogleMap[1];
		// The map arrives through this callback once the looper runs.
		fragment.getMapAsync(map -> ready[0] = map);
		idle(0);
		GoogleMap map = ready[0];
		assertNotNull(map);

		List<String> told = new ArrayList<>();
		new MapStateListener(map, fragment, activity) {
			@Override
			public void onMapTouched() {
				told.add("touched");
			}

			@Override
			public void onMapReleased() {
				told.add("released");
			}

			@Override
			public void onMapUnsettled() {
				told.add("unsettled");
			}

			@Override
			public void onMapSettled() {
				told.add("settled");
			}

			@Override
			public void onCameraPositionChanged(CameraPosition cameraPosition) {
				told.add("moved");
			}

			@Override
			public void onCameraIdle() {
				told.add("idle");
			}
		};

		// moveCamera puts the camera there at once and reports the move afterwards
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(PICKUP, 16f));
		// Target and zoom already hold before any looper work.
		assertEquals(PICKUP, map.getCameraPosition().target);
		assertEquals(16f, map.getCameraPosition().zoom, 0f);
		idle(0);
		// A move made in code reports unsettled, the new position, idle and settled, with no touch
		// callbacks.
		assertEquals(Arrays.asList("unsettled", "moved", "idle", "settled"), told);

		// a driver's marker with a bitmap icon, moved and turned
		Marker driver = map.addMarker(new MarkerOptions().position(PICKUP).title("driver position")
				.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888))));
		// Position and rotation set on the marker read back as set.
		driver.setPosition(DRIVER);
		driver.setRotation(90f);
		assertEquals(DRIVER, driver.getPosition());
		assertEquals(90f, driver.getRotation(), 0f);
		assertEquals("driver position", driver.getTitle());

		// animateCamera gets there over its duration, then finishes
		told.clear();
		boolean[] finished = new boolean[1];
		map.animateCamera(CameraUpdateFactory.newLatLng(DRIVER), 400, new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
				finished[0] = true;
			}

			@Override
			public void onCancel() {
			}
		});
		// At 200 of the 400 ms the camera target must lie strictly between the two points.
		idle(200);
		double halfway = map.getCameraPosition().target.latitude;
		assertTrue(halfway > PICKUP.latitude && halfway < DRIVER.latitude);
		// 200 + 300 = 500 ms passes the 400 ms duration, so the target is DRIVER and onFinish has
		// run.
		idle(300);
		assertEquals(DRIVER.latitude, map.getCameraPosition().target.latitude, 1e-9);
		assertTrue(finished[0]);
		assertEquals("unsettled", told.get(0));
		// Several moved calls may come during the animation, so only the first entry and the last
		// three are fixed.
		assertEquals(Arrays.asList("moved", "idle", "settled"), told.subList(told.size() - 3, told.size()));

		// a drag on the map pans the camera; it settles once the finger is lifted
		told.clear();
		View view = fragment.requireView();
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// Dragging the finger 100 pixels down pulls the map down, which brings places to the north
		// into the centre.
		touch(view, MotionEvent.ACTION_MOVE, 100, 200);
		idle(0);
		assertTrue(map.getCameraPosition().target.latitude > DRIVER.latitude);
		touch(view, MotionEvent.ACTION_UP, 100, 200);
		idle(0);
		// The drag adds touched before the camera moves and released after it; idle and settled
		// follow only once the finger is up.
		assertEquals(Arrays.asList("touched", "unsettled", "moved", "released", "idle", "settled"), told);

		// the route, then clear() takes every marker and polyline off the map
		map.addPolyline(new PolylineOptions().add(PICKUP, DRIVER).width(8f));
		// The polyline shows with both points in order, and the driver's marker is the first
		// marker shown.
		assertEquals(Arrays.asList(PICKUP, DRIVER), MapsRenderer.polylinesShown(view).get(0).getPoints());
		assertEquals("driver position", MapsRenderer.markersShown(view).get(0).getTitle());
		map.clear();
		assertTrue(MapsRenderer.markersShown(view).isEmpty());
		assertTrue(MapsRenderer.polylinesShown(view).isEmpty());
	}
}
