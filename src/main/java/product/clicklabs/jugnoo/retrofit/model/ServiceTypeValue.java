package product.clicklabs.jugnoo.retrofit.model;

/**
 * The rides a service type supports ("supported_ride_types"). The type is the code the server and
 * the app exchange.
 */
public enum ServiceTypeValue {
	NORMAL(1),
	RENTAL(2),
	OUTSTATION(3);

	/**
	 * The code on the wire; changing a value breaks matching with the server's codes.
	 */
	private final int type;

	ServiceTypeValue(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
