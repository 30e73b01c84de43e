package product.clicklabs.jugnoo.datastructure;

/**
 * Why a call failed, for the retry dialogs.
 */
public enum DialogErrorType {
	/**
	 * Unlike ApiResponseFlags, no server number is attached to these.
	 */
	NO_NET,
	CONNECTION_LOST,
	SERVER_ERROR
}
