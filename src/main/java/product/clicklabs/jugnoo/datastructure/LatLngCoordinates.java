package product.clicklabs.jugnoo.datastructure;

import com.google.android.gms.maps.model.LatLng;

/** A point as the server's answers give it: {"latitude": .., "longitude": ..}. */
public class LatLngCoordinates {

	/**
	 * Read by Gson under their own names; 0 when left out.
	 */
	private double latitude;
	private double longitude;

	/**
	 * A new LatLng on each call.
	 */
	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}
}
