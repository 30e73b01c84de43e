package product.clicklabs.jugnoo.datastructure;

/**
 * The "flag" values of pushes, from 200 on to stay apart from the answers' ApiResponseFlags.
 */
public enum PushFlags {
	/**
	 * Each must keep its number, since pushes are told apart by it.
	 */
	INITIATE_PAYTM_RECHARGE(200),
	CHAT_MESSAGE(201),
	BID_RECEIVED(202),
	MPESA_PAYMENT_SUCCESS(203),
	MPESA_PAYMENT_FAILURE(204),
	/** Money came into the rider's cash wallet: its "balance" now and the "message". */
	CASH_ADDED(205);

	private final int ordinal;

	PushFlags(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
