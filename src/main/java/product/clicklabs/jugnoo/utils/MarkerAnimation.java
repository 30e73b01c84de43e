package product.clicklabs.jugnoo.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Moves a driver's marker smoothly to its new position, or along a route, on the main thread.
 */
public class MarkerAnimation {

	/**
	 * Told as an animation runs; onTranslate gets each new position and the heading of the stretch
	 * the marker is on, in degrees clockwise from north.
	 */
	public interface CallbackAnim {
		void onAnimStart();

		void onAnimEnd();

		void onRouteReceived(List<LatLng> latLngList);

		void onTranslate(LatLng latLng, double bearing);
	}

	/**
	 * Animations not yet ended, so cancelRunningAnimations can reach them; each removes itself
	 * when it ends.
	 */
	private static final List<Animator> runningAnimations = new ArrayList<>();
	/**
	 * One covered path at a time: drawing a new one first clears the last.
	 */
	private static Polyline outerPath, innerPath;

	/**
	 * Moves the marker from where it is to the given position in duration ms; engagementId names the
	 * ride, for the log.
	 */
	public static void animateMarker(String engagementId, Marker marker, LatLng to, LatLngInterpolator interpolator,
									 CallbackAnim callback, boolean keepRotation, long duration) {
		Log.d("MarkerAnimation", "engagement " + engagementId + " driver to " + to);
		animateMarkerOnList(marker, Collections.singletonList(to), interpolator, false, null, 0, 0, 0,
				callback, keepRotation, duration);
	}

	/**
	 * Moves the marker from where it is through the points in turn in duration ms, each stretch taking
	 * a share of the time in proportion to its length. Unless keepRotation, the marker turns to face
	 * the stretch it is on. With drawPath the way covered so far is drawn on the map: a line of
	 * pathColor, width px wide, over one twice as wide of outerPathColor.
	 */
	public static void animateMarkerOnList(final Marker marker, List<LatLng> points, final LatLngInterpolator interpolator,
										   final boolean drawPath, GoogleMap googleMap, int pathColor, int outerPathColor, float width,
										   final CallbackAnim callback, final boolean keepRotation, long duration) {
		final List<LatLng> path = new ArrayList<>();
		// The path starts at the marker's own position, so ends[0] is 0 and the first stretch runs
		// from there to the first point.
		path.add(marker.getPosition());
		path.addAll(points);
		// distance along the path from its start to each point
		final double[] ends = new double[path.size()];
		for (int i = 1; i < path.size(); i++) {
			// E.g. stretches of 100 m and 300 m give ends of 0, 100 and 400; the first stretch
			// takes a quarter of the duration.
			ends[i] = ends[i - 1] + MapUtils.distance(path.get(i - 1), path.get(i));
		}
		if (callback != null) {
			// Handed the points as given, without the marker's starting position.
			callback.onRouteReceived(points);
		}
		if (drawPath) {
			clearAnimatedPath();
			outerPath = googleMap.addPolyline(new PolylineOptions().color(outerPathColor).width(width * 2).add(path.get(0)));
			innerPath = googleMap.addPolyline(new PolylineOptions().color(pathColor).width(width).add(path.get(0)));
		}

		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		// Linear, so the marker keeps a steady speed along the whole path.
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(animation -> {
			double covered = animation.getAnimatedFraction() * ends[ends.length - 1];
			int i = 1;
			// Finds the stretch that holds covered: the first point whose end is not behind it,
			// stopping at the last point.
			while (i < ends.length - 1 && ends[i] < covered) {
				i++;
			}
			double stretch = ends[i] - ends[i - 1];
			// A stretch of zero length, from a repeated point, counts as already covered, so there
			// is no division by zero.
			float fraction = stretch > 0 ? (float) ((covered - ends[i - 1]) / stretch) : 1f;
			LatLng position = interpolator.interpolate(fraction, path.get(i - 1), path.get(i));
			double bearing = bearing(path.get(i - 1), path.get(i));
			marker.setPosition(position);
			// No turn on a zero-length stretch, whose heading is not defined.
			if (!keepRotation && stretch > 0) {
				marker.setRotation((float) bearing);
			}
			if (drawPath) {
				// The points passed so far plus the marker's current position make the covered
				// line.
				List<LatLng> coveredPoints = new ArrayList<>(path.subList(0, i));
				coveredPoints.add(position);
				outerPath.setPoints(coveredPoints);
				innerPath.setPoints(coveredPoints);
			}
			if (callback != null) {
				callback.onTranslate(position, bearing);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (callback != null) {
					callback.onAnimStart();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// onAnimationEnd also runs after a cancel, so a cancelled animation is removed and
				// onAnimEnd is told as well.
				runningAnimations.remove(animation);
				if (callback != null) {
					callback.onAnimEnd();
				}
			}
		});
		runningAnimations.add(animator);
		animator.start();
	}

	/**
	 * Stops every marker animation where it is.
	 */
	public static void cancelRunningAnimations() {
		// The cancels go through a copy, because each cancel ends its animation and the end
		// listener removes it from the list.
		List<Animator> animations = new ArrayList<>(runningAnimations);
		runningAnimations.clear();
		for (Animator animation : animations) {
			animation.cancel();
		}
	}

	/**
	 * Takes the covered way drawn by animateMarkerOnList off the map.
	 */
	public static void clearAnimatedPath() {
		if (outerPath != null) {
			// The two lines are always set and cleared together, so one check covers both.
			outerPath.remove();
			innerPath.remove();
			outerPath = null;
			innerPath = null;
		}
	}

	/** The initial heading from one point to another, in degrees clockwise from north. */
	private static double bearing(LatLng from, LatLng to) {
		double fromLat = Math.toRadians(from.latitude), toLat = Math.toRadians(to.latitude);
		double lngDelta = Math.toRadians(to.longitude - from.longitude);
		double y = Math.sin(lngDelta) * Math.cos(toLat);
		double x = Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(lngDelta);
		// atan2 gives -180 to 180; adding 360 and taking the remainder gives 0 up to 360, e.g. -90
		// becomes 270.
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}
}
