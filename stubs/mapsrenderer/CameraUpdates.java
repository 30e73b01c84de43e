/*
 * STAND-IN for Google Play services' map renderer (see MapsRenderer): its camera update factory
 * (the client's ICameraUpdateFactoryDelegate), behind the CameraUpdateFactory members the home
 * screen uses. An update is worked out against the map it is applied to: newLatLngBounds fits the
 * bounds into the map's size less its padding, as the renderer does.
 */
package mapsrenderer;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

final class CameraUpdates {

	/** A camera update: where the camera of the given map goes from where it is. */
	interface Move {
		CameraPosition apply(StandInMap map, CameraPosition from);
	}

	public IObjectWrapper newCameraPosition(CameraPosition position) {
		return ObjectWrapper.wrap((Move) (map, from) -> position);
	}

	public IObjectWrapper newLatLng(LatLng target) {
		return ObjectWrapper.wrap((Move) (map, from) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
	}

	public IObjectWrapper newLatLngZoom(LatLng target, float zoom) {
		return ObjectWrapper.wrap((Move) (map, from) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
	}

	public IObjectWrapper zoomTo(float zoom) {
		return ObjectWrapper.wrap((Move) (map, from) -> new CameraPosition(from.target, zoom, from.tilt, from.bearing));
	}

	public IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) {
		return ObjectWrapper.wrap((Move) (map, from) -> {
			if (map.width() == 0 || map.height() == 0) {
				throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
						+ "Most likely, layout has not yet occured for the map view.  Either wait until layout has "
						+ "occurred or use newLatLngBounds(LatLngBounds, int, int, int) which allows you to specify "
						+ "the map's dimensions.");
			}
			return new CameraPosition(bounds.getCenter(), map.zoomToFit(bounds, padding), 0f, 0f);
		});
	}

	static Move of(IObjectWrapper update) {
		return (Move) ObjectWrapper.unwrap(update);
	}
}
