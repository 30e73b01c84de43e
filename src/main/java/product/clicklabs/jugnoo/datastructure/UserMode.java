package product.clicklabs.jugnoo.datastructure;

/**
 * Who is using the home screen.
 */
public enum UserMode {
	/**
	 * The only mode there is; the home screen serves passengers alone.
	 */
	PASSENGER
}
