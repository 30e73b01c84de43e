package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;

import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

/**
 * Warns, once the free cancellation window is over, that cancelling the ride now is charged, and
 * asks whether to go on cancelling.
 */
public class CancellationChargesDialog {

	private Activity activity;
	private Dialog dialog = null;
	private Callback callback;

	public interface Callback {
		/** The rider goes on cancelling. */
		void onPositiveClick();
		/** The rider keeps the ride. */
		void onNegativeClick();
		/** The dialog was closed without an answer (back or a tap outside the card). */
		void onDismiss();
	}

	public CancellationChargesDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Returns the dialog shown, or null when it could not be built. In that case nothing is shown
	 * and no callback runs.
	 */
	public Dialog show(String title, String message) {
		try {
			dialog = CardDialog.open(activity, R.layout.dialog_cancellation_charges);
			// This is a cancel listener, not a dismiss listener. The buttons dismiss the dialog,
			// so onDismiss is heard only when it closes without an answer.
			dialog.setOnCancelListener(d -> callback.onDismiss());

			CardDialog.text(dialog, R.id.textViewTitle, Fonts.medium(activity), title);
			CardDialog.text(dialog, R.id.textViewMessage, Fonts.regular(activity), message);
			CardDialog.button(dialog, R.id.buttonPositive, callback::onPositiveClick);
			CardDialog.button(dialog, R.id.buttonNegative, callback::onNegativeClick);

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return dialog;
	}

}
