package product.clicklabs.jugnoo.home;

import android.app.Activity;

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
    final Activity val$activity;
    final int val$clearMode;
    final HomeActivity val$homeActivity;

    RateDriverCallback(HomeActivity homeActivity, Activity activity, int i) {
        this.val$homeActivity = homeActivity;
        this.val$activity = activity;
        this.val$clearMode = i;
    }

    public void success(SettleUserDebt settleUserDebt, Response response) {
        // The raw body is read as bytes and parsed by hand; the typed model argument is not used.
        String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
        Log.i("Home Screen", "rateTheDriver response = " + responseStr);
        // The loader is dismissed before parsing so no outcome leaves it showing.
        DialogPopup.dismissLoadingDialog();
        try {
            JSONObject jObj = new JSONObject(responseStr);
            int flag = jObj.getInt("flag");
            // Common errors are handled elsewhere, so no popup is added here.
            if (SplashNewActivity.handleCommonApiErrors(this.val$activity, jObj)) {
                return;
            }
            if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_GIF.getOrdinal()) {
                    // With the GIF feedback view, clearing waits 3000 ms, presumably so the GIF
                    // can play first.
                    this.val$homeActivity.getHandler().postDelayed(new RideEndDelayTask(this), 3000);
                } else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_NONE.getOrdinal() || this.val$clearMode == 1) {
                    this.val$homeActivity.clearDestinations(this.val$clearMode);
                }
                try {
                    // Feedback reasons are reset for the next rating; if that fails, the panel is
                    // hidden but no error is shown.
                    Data.autoData.getFeedbackReasons().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.val$homeActivity.googleAttrLayout.setVisibility(8);
                }
                return;
            }
            // Any flag other than ACTION_COMPLETE is shown as a connection error.
            DialogPopup.alertPopup(this.val$activity, "", this.val$activity.getString(R.string.connection_lost_please_try_again));
            this.val$homeActivity.googleAttrLayout.setVisibility(8);
        } catch (Exception exception) {
            exception.printStackTrace();
            this.val$homeActivity.googleAttrLayout.setVisibility(8);
            DialogPopup.alertPopup(this.val$activity, "", this.val$activity.getString(R.string.connection_lost_please_try_again));
        }
    }

    public void failure(RetrofitError error) {
        Log.e("Home Screen", "rateTheDriver error=" + error.toString());
        this.val$homeActivity.googleAttrLayout.setVisibility(8);
        DialogPopup.dismissLoadingDialog();
        DialogPopup.alertPopup(this.val$activity, "", this.val$activity.getString(R.string.connection_lost_please_try_again));
    }
}
