package product.clicklabs.jugnoo.datastructure;

/**
 * The "flag" values of the server's answers.
 */
public enum ApiResponseFlags {
	ACTION_COMPLETE(100),
	ACTION_FAILED(101),
	INVALID_ACCESS_TOKEN(102),
	SHOW_ERROR_MESSAGE(103),
	SHOW_MESSAGE(104),
	RIDE_ACCEPTED(105),
	RIDE_ARRIVED(106),
	RIDE_STARTED(107),
	RIDE_ENDED(108),
	DRIVER_LOCATION(109),
	RIDE_PATH_INFO_SUCCESS(110),
	USER_IN_DEBT(111),
	INSUFFICIENT_BALANCE(112),
	MEALS_PRICE_MISMATCH(113),
	INVALID_DELIVERY_SLOT(114),
	/** A ride request still waits for a driver to accept it. */
	ASSIGNING_DRIVERS(115),
	/** No driver accepted a ride request. */
	NO_DRIVERS_AVAILABLE(116);

	/**
	 * This is the server's number, not Enum.ordinal(). ACTION_COMPLETE is 100 here but ordinal()
	 * 0, so answers are matched through getOrdinal().
	 */
	private final int ordinal;

	ApiResponseFlags(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
