package product.clicklabs.jugnoo.home.dialogs

import android.app.Activity
import android.app.Dialog

import com.google.android.gms.maps.model.LatLng

/**
 * Opens the edit-drop confirmation for a ride a driver has taken. The activity showing it takes
 * the answer ([EditDropDialog.Callback]).
 */
class EditDropConfirmation {

    companion object {
        /**
         * The caller passes the whole ride and the searched place; the rider is shown the message,
         * the pickup address and the new drop. The engagement, the pickup position and the place
         * id are not needed for that: the activity sets the drop on its current ride.
         */
        @Suppress("UNUSED_PARAMETER")
        fun show(
            activity: Activity, engagementId: Int, pickupLatLng: LatLng?, pickupAddress: String?,
            dropLatLng: LatLng, dropAddress: String, placeId: String?, message: String?
        ): Dialog? {
            // The activity must implement EditDropDialog.Callback; otherwise this cast throws. The
            // result is null when the dialog could not be built.
            return EditDropDialog(activity, activity as EditDropDialog.Callback)
                .show(message, pickupAddress, dropLatLng, dropAddress)
        }
    }
}
