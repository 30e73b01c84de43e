package product.clicklabs.jugnoo.datastructure;

import com.google.android.gms.maps.model.LatLng;

/**
 * One segment of the path the driver covered in the ride, as the ride-path poll gives it: the
 * server's id of the segment and its two ends.
 */
public class RidePath {

	/**
	 * The server's id for the segment.
	 */
	public long id;
	public double sourceLatitude, sourceLongitude;
	public double destinationLatitude, destinationLongitude;

	public RidePath(long id, double sourceLatitude, double sourceLongitude,
			double destinationLatitude, double destinationLongitude) {
		this.id = id;
		this.sourceLatitude = sourceLatitude;
		this.sourceLongitude = sourceLongitude;
		this.destinationLatitude = destinationLatitude;
		this.destinationLongitude = destinationLongitude;
	}

	/**
	 * Only the segment's end; a new LatLng on each call.
	 */
	public LatLng getDestinationLatLng() {
		return new LatLng(destinationLatitude, destinationLongitude);
	}
}
