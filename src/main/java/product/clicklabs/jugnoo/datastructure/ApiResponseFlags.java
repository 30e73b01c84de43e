package product.clicklabs.jugnoo.datastructure;

/**
 * The "flag" values of the server's answers.
 */
public enum ApiResponseFlags {
	ACTION_COMPLETE(100),
	ACTION_FAILED(101),
	INVALID_ACCESS_TOKEN(102),
	SHOW_ERROR_MESSAGE(103),
	SHOW_MESSAGE(104);

	private final int ordinal;

	ApiResponseFlags(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
