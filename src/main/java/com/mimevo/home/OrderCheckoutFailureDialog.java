package com.mimevo.home;

import android.app.Activity;

import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;

/** Tells the rider an order's payment failed, with the server's words, and offers to place it again. */
public class OrderCheckoutFailureDialog {

	private final Activity activity;
	private final Callback callback;

	public OrderCheckoutFailureDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void show(String message) {
		// Each button calls only its own callback; nothing is kept between shows, so each call
		// opens a fresh popup with the given message.
		DialogPopup.alertPopupTwoButtonsWithListeners(activity, activity.getString(R.string.payment_failed), message,
				activity.getString(R.string.retry), activity.getString(android.R.string.cancel),
				v -> callback.onRetryClick(), v -> callback.onCancelClick(), false, true);
	}

	public interface Callback {
		void onRetryClick();

		void onCancelClick();
	}
}
