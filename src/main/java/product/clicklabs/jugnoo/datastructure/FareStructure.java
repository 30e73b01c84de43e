package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import product.clicklabs.jugnoo.utils.Utils;

/**
 * The fares of a region (vehicle type): the currency they are in, the fixed fare a ride starts
 * at, what each minute and each distance unit of the ride add, and the range a ride's fare falls
 * in when the server gives one (0 and 0 without).
 */
public class FareStructure {

	/**
	 * Turned into a prefix by Utils.getCurrencyPrefix when the fare is shown.
	 */
	@Expose
	@SerializedName("currency")
	private String currency;

	@Expose
	@SerializedName("fare_fixed")
	private double fixedFare;

	@Expose
	@SerializedName("fare_per_min")
	private double farePerMin;

	@Expose
	@SerializedName("fare_per_km")
	private double farePerKm;

	/**
	 * Both are 0 when the answer leaves them out. Only maxFare decides whether there is a range.
	 */
	@Expose
	@SerializedName("fare_min")
	private double minFare;

	@Expose
	@SerializedName("fare_max")
	private double maxFare;

	public String getCurrency() {
		return currency;
	}

	public double getFixedFare() {
		return fixedFare;
	}

	public double getFarePerMin() {
		return farePerMin;
	}

	public double getFarePerKm() {
		return farePerKm;
	}

	public double getMinFare() {
		return minFare;
	}

	public double getMaxFare() {
		return maxFare;
	}

	/**
	 * The fare to show, with the currency and so many decimals: the range ("₹40 - ₹60") when there
	 * is one, else the fixed fare.
	 */
	public String getDisplayFare(int decimals) {
		// For decimals 2 the format is "%s%.2f". decimals must be 0 or more for the format to be
		// valid.
		String format = "%s%." + decimals + "f";
		String prefix = Utils.getCurrencyPrefix(currency);
		// A positive maxFare shows the range even when minFare is 0, e.g. "₹0 - ₹60".
		if (maxFare > 0) {
			// Locale.ENGLISH keeps "." as the decimal point and ASCII digits, whatever the
			// device's language.
			return String.format(Locale.ENGLISH, format, prefix, minFare) + " - " + String.format(Locale.ENGLISH, format, prefix, maxFare);
		}
		return String.format(Locale.ENGLISH, format, prefix, fixedFare);
	}
}
