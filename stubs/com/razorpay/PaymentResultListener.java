/*
 * STAND-IN for Razorpay's Android checkout SDK (com.razorpay:checkout), which is not served here:
 * the listener an activity implements to hear how a payment ended.
 */
package com.razorpay;

public interface PaymentResultListener {
	void onPaymentSuccess(String razorpayPaymentId);

	void onPaymentError(int code, String response);
}
