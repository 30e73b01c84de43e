/*
 * A Retrofit callback for the rate-driver request made from HomeActivity. success parses the raw
 * body as JSON and first lets SplashNewActivity.handleCommonApiErrors claim any common error. On
 * ACTION_COMPLETE it clears destinations, then empties the stored feedback reasons. The clearing
 * happens three seconds later through RideEndDelayTask or straight away, depending on the ride-end
 * feedback view type. clearMode is passed through to clearDestinations on both routes.
 */
package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.models.RideEndGoodFeedbackViewType;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;

import production.movex.customer.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Handles the rate-driver response; every failure path hides googleAttrLayout and shows a
 * connection-lost popup.
 */
class RateDriverCallback implements Callback<SettleUserDebt> {
    final Activity activity;
    final int clearMode;
    final HomeActivity homeActivity;

    RateDriverCallback(HomeActivity homeActivity, Activity activity, int clearMode) {
        this.homeActivity = homeActivity;
        this.activity = activity;
        this.clearMode = clearMode;
    }

    public void success(SettleUserDebt settleUserDebt, Response response) {
        // The JSON comes from the raw response bytes, not from the parsed SettleUserDebt argument,
        // which is never read.
        String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
        Log.i("Home Screen", "rateTheDriver response = " + responseStr);
        DialogPopup.dismissLoadingDialog();
        try {
            JSONObject jObj = new JSONObject(responseStr);
            // flag is read before the common-error check. A body with no flag key therefore throws
            // here and lands in the catch, which shows the connection-lost popup.
            int flag = jObj.getInt("flag");
            if (SplashNewActivity.handleCommonApiErrors(this.activity, jObj)) {
                return;
            }
            if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                // With the GIF view, clearing waits 3000 ms. With RIDE_END_NONE, or when clearMode
                // is 1, it clears at once. Any other view type with a different clearMode clears
                // nothing; for example, a view type that is neither GIF nor NONE with clearMode 0.
                if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_GIF.getOrdinal()) {
                    this.homeActivity.getHandler().postDelayed(new RideEndDelayTask(this), 3000);
                } else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_NONE.getOrdinal() || this.clearMode == 1) {
                    this.homeActivity.clearDestinations(this.clearMode);
                }
                try {
                    // If clearing the reasons fails, for example because the list is null, only
                    // googleAttrLayout is hidden. The method still returns without a popup.
                    Data.autoData.getFeedbackReasons().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.homeActivity.googleAttrLayout.setVisibility(View.GONE);
                }
                return;
            }
            // This is reached for any flag other than ACTION_COMPLETE that the common-error check
            // did not handle.
            DialogPopup.alertPopup(this.activity, "", this.activity.getString(R.string.connection_lost_please_try_again));
            this.homeActivity.googleAttrLayout.setVisibility(View.GONE);
        } catch (Exception exception) {
            exception.printStackTrace();
            this.homeActivity.googleAttrLayout.setVisibility(View.GONE);
            DialogPopup.alertPopup(this.activity, "", this.activity.getString(R.string.connection_lost_please_try_again));
        }
    }

    public void failure(RetrofitError error) {
        Log.e("Home Screen", "rateTheDriver error=" + error.toString());
        this.homeActivity.googleAttrLayout.setVisibility(View.GONE);
        DialogPopup.dismissLoadingDialog();
        DialogPopup.alertPopup(this.activity, "", this.activity.getString(R.string.connection_lost_please_try_again));
    }
}
