package com.mimevo.home;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/** Tells the rider a wallet's balance falls short of the order, by how much, and offers to recharge it. */
public class FreshWalletBalanceLowDialog {

	private final Activity activity;
	private final Callback callback;

	public FreshWalletBalanceLowDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * @param message  the wallet's message (a string resource)
	 * @param balance  the balance left after the order: the shortfall, below zero
	 * @param icon     the wallet's picture
	 */
	public void show(int message, String balance, String currencyCode, String currency, int icon) {
		// Cancelable by default: back or an outside tap closes it with neither callback called.
		final Dialog dialog = new Dialog(activity);
		// The shortfall line runs Double.parseDouble on balance; a null or non-numeric string
		// throws before the dialog shows.
		dialog.setContentView(R.layout.dialog_wallet_balance_low);
		((TextView) dialog.findViewById(R.id.textViewMessage)).setText(message);
		((TextView) dialog.findViewById(R.id.textViewShortfall)).setText(activity.getString(R.string.balance_after_order_format,
				Utils.formatCurrencyAmount(Double.parseDouble(balance), currencyCode, currency)));
		((ImageView) dialog.findViewById(R.id.imageViewWallet)).setImageResource(icon);
		dialog.findViewById(R.id.buttonRechargeNow).setOnClickListener(v -> {
			// Both buttons close the dialog before calling back, so the callback can open a new
			// screen without this one left over it.
			dialog.dismiss();
			callback.onRechargeNowClicked();
		});
		dialog.findViewById(R.id.buttonCancel).setOnClickListener(v -> {
			dialog.dismiss();
			callback.onCancelClicked();
		});
		dialog.show();
	}

	public interface Callback {
		void onRechargeNowClicked();

		void onCancelClicked();
	}
}
