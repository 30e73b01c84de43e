package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevo.home.CallbackPaymentOptionSelector;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.WalletCore;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.movex.customer.R;

/**
 * Lets the rider choose how to pay among the payment modes enabled for them (WalletCore), each
 * wallet with its balance (UserData). The choice goes to the screen's selector
 * (onPaymentOptionSelected), then to the callback.
 */
public class PaymentOptionDialog {

	private final Activity activity;
	private final CallbackPaymentOptionSelector paymentOptionSelector;
	private final Callback callback;
	private Dialog dialog;
	private int selectedPaymentOption;

	public interface Callback {
		/** The rider chose an option; the selector has it already. */
		void onPaymentModeUpdated();

		default void onDismiss() {
		}
	}

	public PaymentOptionDialog(Activity activity, CallbackPaymentOptionSelector paymentOptionSelector, Callback callback) {
		this.activity = activity;
		this.paymentOptionSelector = paymentOptionSelector;
		this.callback = callback;
	}

	/**
	 * @param paymentOption the option to show as chosen (a PaymentOption ordinal); -1 for the
	 *                      selector's
	 * @param title         the question above the options; null for the usual one
	 */
	public void show(int paymentOption, String title) {
		// The screen may hold its option fixed (the home screen: before its ride data has come).
		if (!paymentOptionSelector.isPaymentOptionChangeAllowed()) {
			return;
		}
		// -1 stands for "whatever the selector holds now". Any other value is compared with each
		// mode's PaymentOption ordinal to pick the row to highlight.
		selectedPaymentOption = paymentOption == -1 ? paymentOptionSelector.getSelectedPaymentOption() : paymentOption;
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_payment_option);
		TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(Fonts.medium(activity));
		textViewTitle.setText(TextUtils.isEmpty(title) ? activity.getString(R.string.choose_payment_option) : title);
		// The root view is the area around the card, so a tap outside the card closes the dialog.
		dialog.findViewById(R.id.relative).setOnClickListener(v -> dialog.dismiss());
		// This runs on every close, including after a row is tapped.
		dialog.setOnDismissListener(d -> callback.onDismiss());
		dialog.show();
		// This must come after dialog.show(), because updatePaymentOptions does nothing unless the
		// dialog is showing.
		updatePaymentOptions();
	}

	/** Lists the options again, as the rider's wallets and balances are now; only while it is shown. */
	public void updatePaymentOptions() {
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		LinearLayout linearLayoutOptions = dialog.findViewById(R.id.linearLayoutPaymentOptions);
		// The rows are rebuilt from scratch, so repeated updates never stack duplicate rows.
		linearLayoutOptions.removeAllViews();
		for (PaymentModeConfigData mode : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
			// Only modes whose enabled flag is exactly 1 get a row. A value of 0, or any other
			// value, hides the mode.
			if (mode.getEnabled() != 1) {
				continue;
			}
			int option = mode.getPaymentOption();
			TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.list_item_option, linearLayoutOptions, false);
			row.setTypeface(Fonts.regular(activity));
			String name = WalletCore.getPaymentOptionName(activity, option);
			Double balance = getBalance(option);
			// A wallet shows its name with the formatted balance. A mode with no balance shows its
			// name alone.
			row.setText(balance == null ? name : activity.getString(R.string.wallet_balance_format, name,
					Utils.formatCurrencyAmount(Data.autoData.getCurrency(), balance)));
			// The highlight follows the option fixed at show(). A later change in the selector
			// shows only on the next show().
			row.setBackgroundResource(option == selectedPaymentOption ? R.color.selected_item_background : R.color.transparent);
			row.setOnClickListener(v -> {
				dialog.dismiss();
				// The selector must hold the choice before the callback runs, as
				// Callback.onPaymentModeUpdated promises.
				paymentOptionSelector.onPaymentOptionSelected(MyApplication.getInstance().getWalletCore().getPaymentOptionFromInt(option));
				callback.onPaymentModeUpdated();
			});
			linearLayoutOptions.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/** The balance of a linked wallet, from the last fetch_wallet_balance; null for an option that is no wallet. */
	private static Double getBalance(int paymentOption) {
		UserData userData = Data.userData;
		if (paymentOption == PaymentOption.PAYTM.getOrdinal()) {
			return userData.getPaytmBalance();
		} else if (paymentOption == PaymentOption.MOBIKWIK.getOrdinal()) {
			return userData.getMobikwikBalance();
		} else if (paymentOption == PaymentOption.FREECHARGE.getOrdinal()) {
			return userData.getFreeChargeBalance();
		}
		// Any mode other than the three wallets has no balance to show.
		return null;
	}
}
