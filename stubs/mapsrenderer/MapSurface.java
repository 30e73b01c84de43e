/*
 * STAND-IN for Google Play services' map renderer (see MapsRenderer): the map fragment's view. It
 * draws nothing; a drag on it pans the camera of its StandInMap, as on the real map: move started
 * (reason gesture) at the first move past the touch slop, a move for each step, idle when the
 * finger is lifted. A map whose scroll gestures are off does not pan.
 */
package mapsrenderer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.GoogleMap;

@SuppressLint("ViewConstructor")
final class MapSurface extends View {

	private final StandInMap map;
	private final int touchSlop;
	private float lastX, lastY;
	private boolean dragging;

	MapSurface(Context context, StandInMap map) {
		super(context);
		this.map = map;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	StandInMap map() {
		return map;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a drag is handled; pinch, double tap and fling do not move the camera, unlike the
		// real map.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - lastX, dy = event.getY() - lastY;
				if (!map.scrollGesturesEnabled() || (!dragging && Math.hypot(dx, dy) < touchSlop)) {
					return true;
				}
				if (!dragging) {
					dragging = true;
					map.stopAnimation();
					map.post(() -> map.moveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE));
				}
				// the map follows the finger: the camera goes the other way
				map.scrollBy(-dx, -dy);
				lastX = event.getX();
				lastY = event.getY();
				map.post(map::moved);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					map.post(map::idle);
				}
				return true;
			default:
				return true;
		}
	}
}
