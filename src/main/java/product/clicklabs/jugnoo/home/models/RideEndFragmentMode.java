package product.clicklabs.jugnoo.home.models;

/**
 * What the ride-end fragment shows: the invoice or the online payment.
 */
public enum RideEndFragmentMode {
	/**
	 * The constants carry no server code; only their names and declaration order tell them apart.
	 */
	INVOICE,
	ONLINE_PAYMENT
}
