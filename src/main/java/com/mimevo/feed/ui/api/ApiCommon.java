package com.mimevo.feed.ui.api;

import android.app.Activity;
import android.view.View;

import com.mimevo.feed.models.FeedCommonResponse;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.ApiService;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Makes one of the server calls named in {@link ApiName} for a screen: adds the rider's access
 * token (and, unless told not to, the app's default params), shows the loading dialog while the
 * call runs (unless told not to), and sorts the outcome for the {@link APICommonCallback}. What the
 * callback leaves unhandled is handled here: a refusal's message is shown (an expired session
 * signs the rider out), and a failed call offers the rider to make it again.
 */
public class ApiCommon<T extends FeedCommonResponse> {

	private static final String TAG = ApiCommon.class.getSimpleName();

	private final Activity activity;
	private boolean showLoader = true;
	private boolean putDefaultParams = true;

	public ApiCommon(Activity activity) {
		this.activity = activity;
	}

	public ApiCommon<T> setShowLoader(boolean showLoader) {
		this.showLoader = showLoader;
		return this;
	}

	/** Whether the device type, app version and locale go with the call (they do by default). */
	public ApiCommon<T> putDefaultParams(boolean putDefaultParams) {
		this.putDefaultParams = putDefaultParams;
		return this;
	}

	public void execute(HashMap<String, String> params, ApiName apiName, APICommonCallback<T> apiCallback) {
		// Writes into the caller's map. A retry passes the same map back, so the keys are
		// overwritten, not duplicated.
		params.put("access_token", Data.userData.accessToken);
		if (putDefaultParams) {
			HomeUtil.addDefaultParams(params);
		}
		if (showLoader) {
			DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		}
		Callback<T> callback = new Callback<T>() {
			@Override
			public void success(T response, Response rawResponse) {
				DialogPopup.dismissLoadingDialog();
				try {
					int flag = response.getFlag();
					// When message is null the error text is used. Both may be null.
					String message = response.getMessage() != null ? response.getMessage() : response.getError();
					// The callback gets the first chance, then the trivial-error check (which
					// handles an expired session). Only then is the plain alert shown.
					if (isError(flag)) {
						if (!apiCallback.onError(response, message, flag)
								&& !SplashNewActivity.checkIfTrivialAPIErrors(activity, flag, message, message)) {
							DialogPopup.alertPopup(activity, "", message);
						}
					} else {
						apiCallback.onSuccess(response, message, flag);
					}
				} catch (Exception e) {
					Log.e(TAG, apiName + " answer: " + e);
					if (!apiCallback.onException(e)) {
						DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost));
					}
				}
				// Runs after success, refusal or exception alike. Keep it outside the try.
				apiCallback.onFinish();
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				Log.e(TAG, apiName + " call: " + error);
				// Only NETWORK counts as not connected. HTTP, conversion and unexpected errors all
				// go to onFailure.
				boolean notConnected = error.getKind() == RetrofitError.Kind.NETWORK;
				if (!(notConnected ? apiCallback.onNotConnected() : apiCallback.onFailure(error))) {
					DialogPopup.dialogNoInternet(activity, notConnected ? DialogErrorType.CONNECTION_LOST : DialogErrorType.SERVER_ERROR,
							new Utils.AlertCallBackWithButtonsInterface() {
								@Override
								public void positiveClick(View view) {
									// A retry repeats the whole call: the loader shows again, and
									// onFinish runs once more for the new attempt.
									execute(params, apiName, apiCallback);
								}

								@Override
								public void negativeClick(View view) {
								}
							});
				}
				apiCallback.onFinish();
			}
		};
		call(RestClient.getApiService(), params, apiName, callback);
	}

	/**
	 * Any other flag, including ones this client does not know, is treated as success.
	 */
	private static boolean isError(int flag) {
		return flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()
				|| flag == ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal()
				|| flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal();
	}

	/** The endpoint of each call; the answer's type is the one its ApiService method declares. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void call(ApiService apiService, HashMap<String, String> params, ApiName apiName, Callback callback) {
		// Every ApiName needs a case here. Otherwise nothing is sent, the loader stays up, and no
		// callback method runs.
		switch (apiName) {
			case RENTALS_UPDATE_LOCK_STATUS:
				apiService.updateAppLockStatus(params, callback);
				break;
			case RENTALS_GET_LOCK_STATUS:
				apiService.getAppLockStatus(params, callback);
				break;
			case CANCEL_BID:
				apiService.cancelBid(params, callback);
				break;
			case SELECT_BID:
				apiService.selectBid(params, callback);
				break;
			case INITIATE_RIDE_END_PAYMENT:
				apiService.initiateRideEndPayment(params, callback);
				break;
		}
	}
}
