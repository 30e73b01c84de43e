package product.clicklabs.jugnoo;

/**
 * Values shared by several screens.
 */
public class Constants {

	/**
	 * The check of the rider's documents ("document_status"); 0, the JSON default, is not uploaded.
	 */
	public enum DocStatuses {
		/**
		 * These numbers are the server's codes. Compare getStatus() with the field, not ordinal().
		 */
		NOT_UPLOADED(0),
		REJECTED(1);

		private final int status;

		DocStatuses(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}
	}
}
