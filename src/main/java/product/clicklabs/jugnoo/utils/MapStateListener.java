package product.clicklabs.jugnoo.utils;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Tells the home screen what the map is doing: touched and released by a finger, its camera moving
 * (unsettled) and at rest again with no finger on it (settled). A settle is told once for each
 * unsettle. It takes over the map's camera move-started, move and idle listeners and the
 * fragment's touch listener.
 */
public abstract class MapStateListener {

	private final Activity activity;
	/**
	 * settled starts true, so the first camera move is told as an unsettle.
	 */
	private boolean touched, settled = true;

	public MapStateListener(GoogleMap map, TouchableMapFragment mapFragment, Activity activity) {
		this.activity = activity;
		map.setOnCameraMoveStartedListener(reason -> unsettle());
		map.setOnCameraMoveListener(() -> {
			unsettle();
			onCameraPositionChanged(map.getCameraPosition());
		});
		map.setOnCameraIdleListener(() -> {
			onCameraIdle();
			// While a finger is on the map an idle camera is no settle; the first idle after
			// release is.
			if (!touched) {
				settle();
			}
		});
		mapFragment.setTouchListener(new TouchableMapFragment.TouchListener() {
			@Override
			public void onTouch() {
				touched = true;
				onMapTouched();
			}

			@Override
			public void onRelease() {
				touched = false;
				onMapReleased();
			}
		});
	}

	/** Forgets the touch and the last settle, so that the next time the camera is idle is told as a settle. */
	public void reset() {
		touched = false;
		// With settled false and no unsettle told, the next idle is told as a settle with no
		// unsettle before it.
		settled = false;
	}

	private void unsettle() {
		if (settled) {
			settled = false;
			onMapUnsettled();
		}
	}

	private void settle() {
		// A finishing activity gets no settle, and settled stays false.
		if (!settled && !activity.isFinishing()) {
			settled = true;
			onMapSettled();
		}
	}

	public abstract void onMapTouched();

	public abstract void onMapReleased();

	public abstract void onMapUnsettled();

	public abstract void onMapSettled();

	public abstract void onCameraPositionChanged(CameraPosition cameraPosition);

	public abstract void onCameraIdle();
}
