package product.clicklabs.jugnoo.utils;

import com.mimevo.datastructure.GoogleGeocodeResponse;

/**
 * Helpers for the answers of the maps web services.
 */
public class MapUtils {

	/**
	 * The address of a geocoding answer: its best (first) result's.
	 */
	public static GapiAddress getGapiAddress(GoogleGeocodeResponse response) {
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
