package product.clicklabs.jugnoo.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The home screen's map: a SupportMapFragment that also tells its touch listener when a finger
 * goes down on the map and when the last one is lifted, before the map itself handles the touch.
 */
public class TouchableMapFragment extends SupportMapFragment {

	/** Told of touches on the map. */
	public interface TouchListener {
		void onTouch();

		void onRelease();
	}

	private TouchListener touchListener;

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View map = super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout touchable = new FrameLayout(inflater.getContext()) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				if (touchListener != null) {
					int action = event.getActionMasked();
					if (action == MotionEvent.ACTION_DOWN) {
						touchListener.onTouch();
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						touchListener.onRelease();
					}
				}
				// The event always goes on to the map, so the listener only watches and panning
				// still works.
				return super.dispatchTouchEvent(event);
			}
		};
		touchable.addView(map);
		return touchable;
	}
}
