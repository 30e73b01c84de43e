package product.clicklabs.jugnoo.datastructure;

/**
 * The ways a rider can pay. The ordinal is the code the server and the app exchange
 * ("payment_mode", "preferred_payment_mode", "payment_option"); 0 is no payment option, so no
 * value uses it.
 */
public enum PaymentOption {
	/**
	 * These codes are exchanged with the server and saved. Each must keep its number.
	 */
	CASH(1),
	PAYTM(2),
	MOBIKWIK(3),
	FREECHARGE(4),
	JUGNOO_PAY(5),
	RAZOR_PAY(6),
	/** UPI through Razorpay: the app's own code, sent to the server as RAZOR_PAY. */
	UPI_RAZOR_PAY(7),
	ICICI_UPI(8),
	MPESA(9),
	STRIPE_CARDS(10),
	PAY_STACK_CARD(11);

	private final int ordinal;

	PaymentOption(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
