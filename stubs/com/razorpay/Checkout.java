/*
 * STAND-IN for Razorpay's Android checkout SDK (com.razorpay:checkout), which is not served here.
 * A billing gateway stand-in: no money moves, so every payment opened ends unpaid, told to the
 * activity (a PaymentResultListener) as Razorpay tells a payment the customer did not complete.
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

	/** The code of a payment the customer did not complete. */
	public static final int PAYMENT_CANCELED = 0;

	/** Opens the payment described by the options (amount, order id, method...) over the activity. */
	public void open(final Activity activity, final JSONObject options) {
		// Unlike the real checkout, no payment screen opens and onPaymentSuccess is never called.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (activity instanceof PaymentResultListener) {
				((PaymentResultListener) activity).onPaymentError(PAYMENT_CANCELED,
						"{\"error\":{\"description\":\"Payment not completed\",\"order_id\":\""
								+ options.optString("order_id") + "\"}}");
			}
		});
	}
}
