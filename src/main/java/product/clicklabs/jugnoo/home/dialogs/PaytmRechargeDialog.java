/*
 * Shows another user's request to put money into the rider's Paytm wallet on a card dialog and
 * lets the rider accept or refuse it. show opens the card and writes the request into it through
 * showDetails. updateDetails can later swap in a newer request while the card stays open. Confirm
 * sends the current transfer id to the server, and only a completed answer closes the card and
 * reaches onConfirm. Cancel and a system cancel both go to onCancel.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.apis.ActionCallback;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;
import retrofit.Callback;

/**
 * Someone (the sender) asks to recharge the rider's Paytm wallet with an amount: the rider
 * confirms the transfer (complete_user_paytm_recharge) or declines it (Cancel, back or a tap outside).
 */
public class PaytmRechargeDialog {

	public interface Callback {
		/** The server completed the recharge. */
		void onConfirm();

		/** The rider declined the recharge. */
		void onCancel();
	}

	private final Activity activity;
	private final Callback callback;
	/**
	 * These are not final because updateDetails replaces them. completeRecharge reads transferId
	 * when the rider taps, so confirming after an update sends the newer request's id.
	 */
	private String transferId, senderName, senderPhone, amount;
	/**
	 * This is null until show runs, and showDetails writes into it, so updateDetails needs show to
	 * have run first.
	 */
	private Dialog dialog;

	public PaytmRechargeDialog(Activity activity, String transferId, String senderName, String senderPhone,
							   String amount, Callback callback) {
		this.activity = activity;
		this.callback = callback;
		this.transferId = transferId;
		this.senderName = senderName;
		this.senderPhone = senderPhone;
		this.amount = amount;
	}

	/**
	 * Returns null before show, so the host can tell whether a card is open.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	public Dialog show() {
		dialog = CardDialog.open(activity, R.layout.dialog_paytm_recharge);
		dialog.setOnCancelListener(d -> callback.onCancel());
		((TextView) dialog.findViewById(R.id.textViewTitle)).setTypeface(Fonts.medium(activity));
		// This must run after the card is opened, because it fills a view inside the dialog.
		showDetails();
		dialog.findViewById(R.id.buttonConfirm).setOnClickListener(view -> completeRecharge());
		CardDialog.button(dialog, R.id.buttonCancel, callback::onCancel);
		dialog.show();
		return dialog;
	}

	/** A newer request while the dialog is open takes the place of the one shown. */
	public void updateDetails(String transferId, String senderName, String senderPhone, String amount) {
		this.transferId = transferId;
		this.senderName = senderName;
		this.senderPhone = senderPhone;
		this.amount = amount;
		showDetails();
	}

	private void showDetails() {
		// The format takes the sender's name, their phone and the amount formatted in the ride
		// currency. When Data.autoData is not yet set, a null currency is passed instead.
		CardDialog.text(dialog, R.id.textViewMessage, Fonts.regular(activity), activity.getString(
				R.string.paytm_recharge_request_format, senderName, senderPhone,
				Utils.formatCurrencyAmount(Data.autoData == null ? null : Data.autoData.getCurrency(), amount)));
	}

	private void completeRecharge() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("transfer_id", transferId);
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().completeUserPaytmRecharge(params, new ActionCallback<SettleUserDebt>(activity) {
			@Override
			public void onComplete(SettleUserDebt answer) {
				// onConfirm runs only from a completed answer. The card is dismissed first, so the
				// server's message is shown over the host screen.
				dialog.dismiss();
				DialogPopup.alertPopup(activity, "", answer.getMessage());
				callback.onConfirm();
			}
		});
	}
}
