/*
 * Builds and shows a confirmation dialog for a placed order, filling it with the order id, the
 * response's amount, the vendor name, the delivery slot and an optional message. The dialog goes
 * into the inherited field, so getDialog reports the latest one shown. Any dismissal, including
 * the one from the OK button, calls the callback's onDismiss.
 */
package com.mimevo.home;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mimevo.retrofit.model.PlaceOrderResponse;

import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * Tells the rider the order is placed: its number, the vendor, the amount and, for a scheduled
 * delivery, the slot; closing it tells the callback.
 */
public class FreshOrderCompleteDialog extends OrderCompletDialog {

	private final Activity activity;
	private final Callback callback;

	public FreshOrderCompleteDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * @param productType the order's app type
	 * @param message     a line to add below; "" for none
	 */
	public void show(String orderId, String startEndTime, String date, boolean isScheduled, String vendorName,
					 PlaceOrderResponse placeOrderResponse, int productType, String message) {
		// Each call builds a new Dialog and overwrites the inherited reference, so getDialog only
		// ever returns the most recent one.
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_fresh_order_complete);
		// Back presses and outside taps can't close it, so the OK button is the rider's only way
		// out.
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.textViewOrderId)).setText(activity.getString(R.string.order_id_format, orderId));
		((TextView) dialog.findViewById(R.id.textViewOrderAmount)).setText(Utils.formatCurrencyAmount(
				activity.getString(R.string.currency_code), placeOrderResponse.getAmount()));
		TextView vendor = dialog.findViewById(R.id.textViewVendorName);
		vendor.setText(vendorName);
		// TextUtils.isEmpty is true for both null and "", so a store's order with a vendor name of
		// "" hides the row.
		vendor.setVisibility(TextUtils.isEmpty(vendorName) ? View.GONE : View.VISIBLE);
		TextView slot = dialog.findViewById(R.id.textViewDeliverySlot);
		// The slot text is formatted even when the order isn't scheduled; it is only hidden below.
		slot.setText(activity.getString(R.string.delivery_slot_format, date, startEndTime));
		slot.setVisibility(isScheduled ? View.VISIBLE : View.GONE);
		TextView extra = dialog.findViewById(R.id.textViewMessage);
		extra.setText(message);
		extra.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		dialog.findViewById(R.id.buttonOk).setOnClickListener(v -> dialog.dismiss());
		// The callback hangs on dismissal rather than on the button, so it fires however the
		// dialog is dismissed.
		dialog.setOnDismissListener(d -> callback.onDismiss());
		dialog.show();
	}

	public interface Callback {
		void onDismiss();
	}
}
