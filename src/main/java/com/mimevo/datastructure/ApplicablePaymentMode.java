package com.mimevo.datastructure;

/**
 * How orders may be paid ("applicable_payment_mode"), as bits: 1 cash, 2 online; -1 is unset.
 */
public enum ApplicablePaymentMode {
	CASH(1),
	ONLINE(2),
	/**
	 * BOTH is 3, the cash and online bits together (1 | 2).
	 */
	BOTH(3);

	private final int ordinal;

	ApplicablePaymentMode(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
