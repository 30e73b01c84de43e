/*
 * Opens a card dialog with CardDialog, sets its title and message in the activity's fonts, gives
 * it an OK button and shows it.
 */
package product.clicklabs.jugnoo.emergency;

import android.app.Activity;
import android.app.Dialog;

import product.clicklabs.jugnoo.home.dialogs.CardDialog;
import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

/**
 * Tells the rider that their ride is out of emergency mode, once the server has turned it off.
 */
public class EmergencyDisableDialog {

	private Activity activity;

	public EmergencyDisableDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		try {
			Dialog dialog = CardDialog.open(activity, R.layout.dialog_emergency_disable);

			CardDialog.text(dialog, R.id.textViewTitle, Fonts.medium(activity), activity.getString(R.string.emergency_mode_disabled));
			CardDialog.text(dialog, R.id.textViewMessage, Fonts.regular(activity), activity.getString(R.string.emergency_mode_disabled_message));
			// The action given for OK is empty, so a tap does only what CardDialog.button itself
			// does.
			CardDialog.button(dialog, R.id.buttonOk, () -> {
			});

			dialog.show();
		} catch (Exception e) {
			// A failure while building or showing the dialog is printed and dropped, so the rider
			// may see nothing and the caller is not told.
			e.printStackTrace();
		}
	}

}
