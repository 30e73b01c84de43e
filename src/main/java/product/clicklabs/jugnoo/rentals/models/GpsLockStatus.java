package product.clicklabs.jugnoo.rentals.models;

/**
 * The lock of a rental bike ("gps_lock_status"); 0, the default, is unlocked; -1 is no status.
 */
public enum GpsLockStatus {
	UNLOCK(0),
	LOCK(1),
	REQ_LOCK(2),
	REQ_UNLOCK(3),
	UNLOCK_FAILED(4),
	REQ_END_RIDE_LOCK(5),
	END_RIDE_LOCK(6);

	/**
	 * The server's value for the state. Unlike Enum.ordinal(), it does not shift if the constants
	 * are reordered.
	 */
	private final int ordinal;

	GpsLockStatus(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
