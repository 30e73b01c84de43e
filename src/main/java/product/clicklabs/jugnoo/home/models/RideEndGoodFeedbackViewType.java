package product.clicklabs.jugnoo.home.models;

/**
 * What a ride end shows after a good rating (the server's view type); 0, the JSON default, is none.
 */
public enum RideEndGoodFeedbackViewType {
	RIDE_END_NONE(0),
	RIDE_END_IMAGE_1(1),
	RIDE_END_IMAGE_2(2),
	RIDE_END_IMAGE_3(3),
	RIDE_END_IMAGE_4(4),
	RIDE_END_GIF(5);

	/**
	 * The server's view type is kept apart from Enum.ordinal(), which would shift if the constants
	 * were reordered.
	 */
	private final int ordinal;

	RideEndGoodFeedbackViewType(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
