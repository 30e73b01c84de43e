package product.clicklabs.jugnoo.rentals;

import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.utils.Fonts;
import production.movex.customer.R;

/**
 * Shown as a bike rental is asked for, where other rides confirm the request: the steps of renting
 * a bike (scan its QR code to unlock it, lock it to pause, leave it at a station to end). Got it
 * sends the rental's request; back or a tap outside closes it.
 */
public class InstructionDialog {

	/**
	 * There are no instances; use the static show().
	 */
	private InstructionDialog() {
	}

	public static void show(HomeActivity activity) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_rental_instructions);
		// Cancelling sends nothing; only Got it requests the rental.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		((TextView) dialog.findViewById(R.id.tvInstructionTitle)).setTypeface(Fonts.medium(activity));
		((TextView) dialog.findViewById(R.id.tvInstructionSteps)).setTypeface(Fonts.regular(activity));
		TextView tvGotIt = dialog.findViewById(R.id.tvGotIt);
		tvGotIt.setTypeface(Fonts.medium(activity));
		tvGotIt.setOnClickListener(view -> {
			dialog.dismiss();
			// The dialog is dismissed before requestRide, so it is gone whatever the request opens
			// next.
			activity.requestRide(true);
		});
		dialog.show();
	}
}
