package product.clicklabs.jugnoo.emergency;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import product.clicklabs.jugnoo.home.dialogs.CardDialog;
import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

/**
 * The help a rider in a ride can ask for: turn emergency mode on (off, once it is on), send the
 * ride's status to their emergency contacts, or reach support. The caller does what is chosen.
 */
public class EmergencyDialog {

	private Activity activity;
	private Dialog dialog = null;
	private String engagementId;
	private CallBack callBack;

	public interface CallBack {
		/** The rider closed the dialog without choosing. */
		void onDialogClose(View view);

		void onSendRideStatusClick(View view);

		/** Emergency mode is off and the rider asked to turn it on. */
		void onEnableEmergencyModeClick(View view);

		void onInAppSupportClick(View view);

		/** The dialog went, whatever closed it. */
		void onDismiss();

		/** Emergency mode is on and the rider asked to turn it off for this ride. */
		void onEmergencyDisable(String engagementId);
	}

	/** @param engagementId the ride the rider is in */
	public EmergencyDialog(Activity activity, String engagementId, CallBack callBack) {
		this.activity = activity;
		this.engagementId = engagementId;
		this.callBack = callBack;
	}

	/**
	 * @param emergencyModeEnabled 1 when the ride is in emergency mode (the stored
	 *                             "sp_emergency_mode_enabled"), else 0
	 */
	public Dialog show(int emergencyModeEnabled) {
		// If building or showing the dialog throws, null is returned, so callers must check for
		// it.
		try {
			dialog = CardDialog.open(activity, R.layout.dialog_emergency);

			((TextView) dialog.findViewById(R.id.textViewTitle)).setTypeface(Fonts.medium(activity));
			// Runs for every close, so it comes in addition to whichever choice callback fired.
			dialog.setOnDismissListener(d -> callBack.onDismiss());
			// Any value other than 1 counts as off.
			boolean enabled = emergencyModeEnabled == 1;
			((TextView) dialog.findViewById(R.id.buttonEmergencyMode)).setText(enabled
					? R.string.disable_emergency_mode : R.string.enable_emergency_mode);
			button(R.id.buttonEmergencyMode, view -> {
				// The mode is fixed when the dialog is shown; the button keeps that choice even if
				// the mode changes while the dialog is open.
				if (enabled) {
					callBack.onEmergencyDisable(engagementId);
				} else {
					callBack.onEnableEmergencyModeClick(view);
				}
			});
			button(R.id.buttonSendRideStatus, callBack::onSendRideStatusClick);
			button(R.id.buttonInAppSupport, callBack::onInAppSupportClick);
			button(R.id.buttonClose, callBack::onDialogClose);

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return dialog;
	}

	private void button(int id, View.OnClickListener answer) {
		// The view is looked up here so the callback receives the tapped button, as a plain click
		// listener would.
		View button = dialog.findViewById(id);
		CardDialog.button(dialog, id, () -> answer.onClick(button));
	}

}
