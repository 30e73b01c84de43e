package com.mimevo.home;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.razorpay.Checkout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment gateway the delivery orders are paid through online (Razorpay's checkout): the
 * activity, a PaymentResultListener, hears how the payment ended.
 */
public class PaymentGateway {

	/** Opens the payment the server described for an order ("payment_object"). */
	public void startPayment(Activity activity, JsonObject paymentObject) {
		try {
			// Checkout.open takes an org.json object, so the Gson one is re-parsed from its text;
			// a null paymentObject throws here.
			new Checkout().open(activity, new JSONObject(paymentObject.toString()));
		} catch (JSONException e) {
			// A malformed object is only printed: no checkout opens and the listener hears
			// nothing.
			e.printStackTrace();
		}
	}
}
