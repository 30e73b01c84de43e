package product.clicklabs.jugnoo.home.trackinglog;

/**
 * How a driver marker position entered the tracking log; 0 is left for entries without a mode.
 */
public enum TrackingLogModeValue {
	/**
	 * The codes start at 1 because 0 is the plain report DriverLocationLogger writes.
	 */
	RESET(1);

	private final int ordinal;

	TrackingLogModeValue(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
