package com.mimevo.enums;

/**
 * The outcomes of an order's ICICI UPI payment request that the checkout acts on; PENDING while
 * the rider has not paid yet.
 */
public enum IciciPaymentOrderStatus {
	/**
	 * Constant names and order fix name() and ordinal(), so keep them as they are.
	 */
	PENDING,
	FAILURE,
	EXPIRED,
	CANCELLED,
	SUCCESSFUL,
	PROCESSED,
	COMPLETED
}
