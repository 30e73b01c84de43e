package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A rental or outstation package a region offers: its fare, and what each minute and each
 * distance unit beyond it cost. The fares are null when the server leaves them out.
 */
public class Package {

	@SerializedName("package_id")
	private Integer packageId;
	/**
	 * Boxed, so an absent fare stays null rather than 0, and unboxing must wait for a null check.
	 * Its JSON name is the field name, "fare".
	 */
	private Double fare;
	@SerializedName("fare_per_min")
	private Double farePerMin;
	@SerializedName("fare_per_km")
	private Double farePerKm;

	public Integer getPackageId() {
		return packageId;
	}

	public Double getFare() {
		return fare;
	}

	public Double getFarePerMin() {
		return farePerMin;
	}

	public Double getFarePerKm() {
		return farePerKm;
	}
}
