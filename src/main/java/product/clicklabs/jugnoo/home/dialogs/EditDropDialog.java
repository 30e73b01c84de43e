package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

/**
 * Asks the rider, once a driver is on the way, to confirm moving the drop: shows the server's
 * message with the pickup and the new drop. Only on confirm does the new drop go to the callback,
 * which sets it on the ride.
 */
public class EditDropDialog {

	private Activity activity;
	private Dialog dialog = null;
	private Callback callback;

	public interface Callback {
		/** The rider agreed to the change; called before the new drop is handed over. */
		void onEditDropConfirmed();
		/**
		 * The new drop to set on the ride.
		 *
		 * @param poolFareId the shared-ride fare id the drop is priced under; 0 for none
		 */
		void onDestinationEdited(LatLng latLng, String address, String placeName, Integer poolFareId);
	}

	public EditDropDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Returns the dialog shown, or null when it could not be built.
	 */
	public Dialog show(String message, String pickupAddress, LatLng dropLatLng, String dropAddress) {
		try {
			dialog = CardDialog.open(activity, R.layout.dialog_edit_drop);

			CardDialog.text(dialog, R.id.textViewMessage, Fonts.medium(activity), message);
			CardDialog.text(dialog, R.id.textViewPickup, Fonts.regular(activity), pickupAddress);
			CardDialog.text(dialog, R.id.textViewDrop, Fonts.regular(activity), dropAddress);
			CardDialog.button(dialog, R.id.buttonPositive, () -> {
				// Follows the order the callback's contract states: confirmed first, then the new
				// drop.
				callback.onEditDropConfirmed();
				// The address names the place too: the search gave no other name for it.
				callback.onDestinationEdited(dropLatLng, dropAddress, dropAddress, 0);
			});
			// The negative button only closes the dialog. The callback hears nothing, and it also
			// hears nothing on back or a backdrop tap.
			CardDialog.button(dialog, R.id.buttonNegative, () -> {
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return dialog;
	}

}
