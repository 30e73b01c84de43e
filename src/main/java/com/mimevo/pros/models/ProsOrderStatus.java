package com.mimevo.pros.models;

/**
 * The "job_status" codes of a pros (home services) job that mean it did not go through: a history
 * entry shows these in red and every other code in green.
 */
public enum ProsOrderStatus {
	FAILED(1),
	CANCEL(2),
	DELETED(3),
	IGNORED(4);

	/**
	 * The server's code, 1 to 4, not Enum.ordinal(): FAILED has code 1 but ordinal() 0.
	 */
	private final int ordinal;

	ProsOrderStatus(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
