package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.datastructure.SearchResult;

/**
 * A vehicle type offered at the pickup, as find_a_driver lists them: its ride type, its fares and
 * the ETA of its nearest driver ("" when none is near). Two regions are the same when their ids
 * are.
 */
public class Region {

	@Expose
	@SerializedName("region_id")
	private Integer regionId;

	@Expose
	@SerializedName("region_name")
	private String regionName;

	@Expose
	@SerializedName("vehicle_type")
	private int vehicleType;

	@Expose
	@SerializedName("ride_type")
	private Integer rideType;

	@Expose
	@SerializedName("eta")
	private String eta;

	@Expose
	@SerializedName("fare_structure")
	private FareStructure fareStructure;

	@Expose
	@SerializedName("stations")
	private List<Stations> stations;

	public Integer getRegionId() {
		return regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public int getVehicleType() {
		return vehicleType;
	}

	/** A RideTypeValue ordinal. */
	public Integer getRideType() {
		return rideType;
	}

	/** Minutes for the nearest driver to reach the pickup, as shown on the pickup pin. */
	public String getEta() {
		return eta;
	}

	public FareStructure getFareStructure() {
		return fareStructure;
	}

	/** The stations a rented bike may be left at (bike rental regions); none for other regions. */
	public List<Stations> getStations() {
		return stations == null ? new ArrayList<>() : stations;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Region && regionId != null && regionId.equals(((Region) o).regionId);
	}

	@Override
	public int hashCode() {
		return regionId == null ? 0 : regionId.hashCode();
	}

	/** A bike rental station: where it is and what it is called. */
	public static class Stations {

		@Expose
		@SerializedName("name")
		private String name;

		@Expose
		@SerializedName("address")
		private String address;

		@Expose
		@SerializedName("latitude")
		private double latitude;

		@Expose
		@SerializedName("longitude")
		private double longitude;

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		/** The station as a place, to be chosen as a drop. */
		public SearchResult toSearchResult() {
			return new SearchResult(name, address, "", latitude, longitude);
		}
	}
}
