package product.clicklabs.jugnoo.datastructure;

/**
 * The rides part of the signed-in session: what the sign-in answer sets up for booking rides.
 */
public class AutoData {

	public String currency;
	public String distanceUnit;
	/** The tip the rider adds to a request when no driver was found; 0 when none. */
	public double additionalFare;

	public AutoData(String currency, String distanceUnit) {
		this.currency = currency;
		this.distanceUnit = distanceUnit;
	}

	public String getCurrency() {
		return currency;
	}
}
