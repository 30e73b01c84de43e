package product.clicklabs.jugnoo.apis

import android.app.Activity
import android.view.View
import java.util.HashMap
import org.json.JSONObject
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.DialogPopup
import production.movex.customer.R

/**
 * Cancels the rider's ride request that waits for a driver (the request of Data.autoData's session
 * id); once cancelled, no request is waiting ("" session id).
 */
class ApiCancelRequest {

    interface Callback {
        /**
         * True when the rider asked for the cancel on a screen and waits for it (the loading
         * dialog is shown); false when the home screen cancels the request by itself.
         */
        fun isFromOtherScreen(): Boolean

        /** The request is cancelled. */
        fun onSuccess()

        /**
         * The request may still be waiting: the server refused (the rider was told why), or the
         * call failed and the rider chose not to make it again.
         */
        fun onFailure()
    }

    companion object {

        fun cancelRequest(activity: Activity, callback: Callback) {
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            // Read when the call is made, so a retry sends the session id as it is then.
            params["session_id"] = Data.autoData.sessionId
            // The home screen's own cancel shows no loading dialog.
            if (callback.isFromOtherScreen()) {
                DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading))
            }
            val failureCallback = object : ApiFailureCallback {
                override fun onFailure() {
                    callback.onFailure()
                }

                override fun onRetry(view: View) {
                    // The whole call is made again: fresh params, and a fresh dialog when asked
                    // from a screen.
                    cancelRequest(activity, callback)
                }

                // Declining a retry is, for the caller, the same as a refusal: the request may
                // still be waiting.
                override fun onNoRetry(view: View) {
                    callback.onFailure()
                }
            }
            RestClient.getApiService().cancelTheRequest(params, object : ServerAnswerCallback(activity, "cancel_the_request", failureCallback) {
                override fun onAnswer(jObj: JSONObject, flag: Int) {
                    if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                        // Cleared before onSuccess, so the callback already sees no request
                        // waiting.
                        Data.autoData.sessionId = ""
                        callback.onSuccess()
                    } else {
                        refused(jObj, flag)
                    }
                }
            })
        }
    }
}
