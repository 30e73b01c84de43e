package product.clicklabs.jugnoo.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Map bounds for the camera to fit.
 */
public class MapLatLngBoundsCreator {

	/**
	 * The bounds of the builder's points, widened around their centre when their diagonal is shorter
	 * than minDiagonal metres, so that one point, or points close together, still give a usable zoom.
	 * The builder itself is left as it was.
	 */
	public static LatLngBounds createBoundsWithMinDiagonal(LatLngBounds.Builder builder, double minDiagonal) {
		LatLngBounds bounds = builder.build();
		// E.g. a single point gives a diagonal of 0 m, so it is always widened when minDiagonal is
		// above 0.
		if (MapUtils.distance(bounds.southwest, bounds.northeast) < minDiagonal) {
			LatLng center = bounds.getCenter();
			// corners of a square whose diagonal is minDiagonal
			double latOffset = Math.toDegrees(minDiagonal / 2 / Math.sqrt(2) / MapUtils.EARTH_RADIUS);
			// A degree of longitude shrinks with the cosine of the latitude: at 60° the offset
			// doubles.
			double lngOffset = latOffset / Math.cos(Math.toRadians(center.latitude));
			// The widened bounds still take in every original point.
			bounds = bounds.including(new LatLng(center.latitude - latOffset, center.longitude - lngOffset))
					.including(new LatLng(center.latitude + latOffset, center.longitude + lngOffset));
		}
		return bounds;
	}
}
