package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;

import product.clicklabs.jugnoo.utils.Fonts;
import production.movex.customer.R;

/**
 * Invites the rider to partner with the service (drive with it): the title and message the
 * server set. One dialog is reused; each showing is told to the callback, which counts them.
 */
public class PartnerWithJugnooDialog {

	public interface Callback {
		void onDialogShown();
	}

	private Dialog dialog;

	public void show(Activity activity, String title, String message, Callback callback) {
		// While a dialog is showing, a second call is ignored and not counted.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		// A new dialog is built each time, tied to the activity passed in.
		dialog = CardDialog.open(activity, R.layout.dialog_partner_with_us);
		CardDialog.text(dialog, R.id.textViewTitle, Fonts.medium(activity), title);
		CardDialog.text(dialog, R.id.textViewMessage, Fonts.regular(activity), message);
		CardDialog.button(dialog, R.id.buttonOk, () -> { });
		dialog.show();
		// Counted only after show() has been called.
		callback.onDialogShown();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
