package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The fares of a region (vehicle type): the currency they are in and the fixed fare a ride starts
 * at.
 */
public class FareStructure {

	@Expose
	@SerializedName("currency")
	private String currency;

	@Expose
	@SerializedName("fare_fixed")
	private double fixedFare;

	public String getCurrency() {
		return currency;
	}

	public double getFixedFare() {
		return fixedFare;
	}
}
