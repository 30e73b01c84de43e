package com.mimevo.datastructure;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A geocoding answer in the form of the maps web services: the places found, best match first,
 * and the error message the service adds when it refuses a request.
 */
public class GoogleGeocodeResponse {

	/**
	 * Expose only matters to a Gson set to skip fields without it; every field here has it.
	 */
	@Expose
	@SerializedName("results")
	private List<Result> results;

	@Expose
	@SerializedName("error_message")
	private String errorMessage;

	public List<Result> getResults() {
		return results;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * One place found.
	 */
	public static class Result {

		@Expose
		@SerializedName("formatted_address")
		private String formattedAddress;

		@Expose
		@SerializedName("geometry")
		private Geometry geometry;

		public String getFormattedAddress() {
			return formattedAddress;
		}

		/** Where the place is. */
		public LatLng getLatLng() {
			// Requires both geometry and its location to be present in the result.
			return new LatLng(geometry.location.lat, geometry.location.lng);
		}
	}

	private static class Geometry {
		@Expose
		@SerializedName("location")
		private Location location;
	}

	private static class Location {
		/**
		 * lat and lng keep their JSON names, so they need no SerializedName.
		 */
		@Expose
		private double lat, lng;
	}
}
