/*
 * Sends the UPI app's payment result for a ride to log_upi_response behind a loading dialog, and
 * calls the caller back with the ride's engagement id once the server answers or the call fails.
 */
package product.clicklabs.jugnoo.home

import android.app.Activity
import android.os.Bundle
import java.util.HashMap
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Log
import production.movex.customer.R
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Hands what the rider's UPI app answered about a ride's payment (its result extras, "response":
 * the transaction's status) to the server (log_upi_response), which checks the payment; then the
 * ride's summary is asked for again, paid or not.
 */
class LogUpiResponse {

    interface LogUpiCallback {
        /**
         * Gets the same engagement id on success and on failure, so the caller goes on either way.
         */
        fun onResponse(engagementId: String)
    }

    companion object {

        private const val TAG = "LogUpiResponse"

        /**
         * The rider must be signed in: Data.userData is read without a null check.
         */
        fun logUpiResponse(activity: Activity, engagementId: String, amount: Double, extras: Bundle,
                           callback: LogUpiCallback) {
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            params["engagement_id"] = engagementId
            // Kotlin's Double text, so 150.0 is sent as "150.0".
            params["amount"] = amount.toString()
            // A missing "response" extra is sent as an empty value, not left out.
            params["upi_response"] = extras.getString("response") ?: ""
            HomeUtil.addDefaultParams(params)
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading))
            RestClient.getApiService().logUpiResponse(params, object : Callback<SettleUserDebt> {
                // The body is not read.
                override fun success(settleUserDebt: SettleUserDebt?, response: Response?) {
                    DialogPopup.dismissLoadingDialog()
                    callback.onResponse(engagementId)
                }

                override fun failure(error: RetrofitError) {
                    Log.e(TAG, "log_upi_response call: $error")
                    DialogPopup.dismissLoadingDialog()
                    callback.onResponse(engagementId)
                }
            })
        }
    }
}
