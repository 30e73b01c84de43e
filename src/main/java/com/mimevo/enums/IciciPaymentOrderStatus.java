package com.mimevo.enums;

/**
 * The outcomes of an order's ICICI UPI payment request that the checkout acts on.
 */
public enum IciciPaymentOrderStatus {
	FAILURE,
	EXPIRED,
	CANCELLED,
	SUCCESSFUL,
	PROCESSED,
	COMPLETED
}
