package product.clicklabs.jugnoo.utils;

import com.google.android.gms.maps.model.LatLng;
import com.mimevo.datastructure.GoogleGeocodeResponse;

/**
 * Measures on the map, and helpers for the answers of the maps web services.
 */
public class MapUtils {

	/**
	 * The earth's mean radius, in metres.
	 */
	static final double EARTH_RADIUS = 6371000d;

	/**
	 * The distance in metres between two points along the earth's surface (haversine formula).
	 */
	public static double distance(LatLng from, LatLng to) {
		double dLat = Math.toRadians(to.latitude - from.latitude);
		double dLng = Math.toRadians(to.longitude - from.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// E.g. one degree of latitude comes to about 111,195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	/**
	 * The address of a geocoding answer: its best (first) result's.
	 */
	public static GapiAddress getGapiAddress(GoogleGeocodeResponse response) {
		// Only the first result is read.
		return new GapiAddress(response.getResults().get(0).getFormattedAddress());
	}

	/**
	 * An address as the maps web services write it, the text that a place search matches.
	 */
	public static class GapiAddress {

		private final String searchableAddress;

		public GapiAddress(String searchableAddress) {
			this.searchableAddress = searchableAddress;
		}

		public String getSearchableAddress() {
			return searchableAddress;
		}
	}
}
