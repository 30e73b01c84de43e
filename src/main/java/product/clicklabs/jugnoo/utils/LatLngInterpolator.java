package product.clicklabs.jugnoo.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point between two points: fraction 0 is the first, 1 the second.
 */
public interface LatLngInterpolator {

	LatLng interpolate(float fraction, LatLng from, LatLng to);

	/**
	 * A straight line on the flat map, going the shorter way round across the 180th meridian.
	 */
	class LinearFixed implements LatLngInterpolator {

		@Override
		public LatLng interpolate(float fraction, LatLng from, LatLng to) {
			double lngDelta = to.longitude - from.longitude;
			// E.g. from 170 to -170 the delta of -340 becomes 20, so the point goes east across
			// 180; LatLng brings a longitude past 180 back into range.
			if (Math.abs(lngDelta) > 180) {
				lngDelta -= Math.signum(lngDelta) * 360;
			}
			return new LatLng(from.latitude + (to.latitude - from.latitude) * fraction,
					from.longitude + lngDelta * fraction);
		}
	}
}
