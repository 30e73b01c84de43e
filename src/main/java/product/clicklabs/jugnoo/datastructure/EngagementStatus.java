package product.clicklabs.jugnoo.datastructure;

/**
 * The status of a ride (engagement) as the ride summary is asked for it.
 */
public enum EngagementStatus {
	/**
	 * 3 is the server's code for a ride that ended.
	 */
	ENDED(3);

	private final int ordinal;

	EngagementStatus(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
