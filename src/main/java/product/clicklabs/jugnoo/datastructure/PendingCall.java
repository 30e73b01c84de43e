package product.clicklabs.jugnoo.datastructure;

/**
 * The calls kept to be sent again later, by their path on the server.
 */
public enum PendingCall {
	/**
	 * The path is what is sent again, so it must match the server's exactly.
	 */
	SKIP_RATING_BY_CUSTOMER("/skip_rating_by_customer");

	private final String path;

	PendingCall(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
