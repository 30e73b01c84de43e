package product.clicklabs.jugnoo.home.models;

/**
 * The kind of ride a region (vehicle type) offers. The ordinal is the "ride_type" code the server
 * and the app exchange.
 */
public enum RideTypeValue {
	NORMAL(0),
	POOL(1),
	/**
	 * The codes skip from 1 to 5, so Enum.ordinal() cannot stand in for getOrdinal().
	 */
	BIKE_RENTAL(5);

	private final int ordinal;

	RideTypeValue(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
