/*
 * Sends a cancel request for an order, with its reason and the default params, to one of two
 * services picked by product type. A loading dialog covers the call. A reply with the
 * ACTION_COMPLETE flag reaches callback.onSuccess with the server's message; any other flag shows
 * that message and calls onFailure. Being offline, a lost connection or an unreadable reply opens
 * a retry dialog whose retry button tells the callback and sends the same request again.
 */
package com.mimevo.commoncalls;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.apis.ApiFailureCallback;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/** Cancels a delivery order the rider has not paid for (cancel_order of the store's or the vendors' service). */
public class ApiCancelOrder {

	private final Activity activity;
	private final Callback callback;

	public ApiCancelOrder(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * @param reasonIndex the reason chosen from the server's list; -1 for none
	 * @param productType the ProductType ordinal of the order's service (MENUS for the vendors' one)
	 * @param reason      why, as the screen names it
	 * @param notes       the rider's own words; "" for none
	 */
	public void cancelOrder(final Integer orderId, final String clientId, final int reasonIndex, final int productType,
							final String reason, final String notes) {
		// Connectivity is checked first, so when offline no loading dialog is shown and no request
		// is made; the retry dialog opens straight away.
		if (!MyApplication.getInstance().isOnline()) {
			retry(DialogErrorType.NO_NET, orderId, clientId, reasonIndex, productType, reason, notes);
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("order_id", String.valueOf(orderId));
		params.put("client_id", clientId);
		params.put("product_type", String.valueOf(productType));
		params.put("cancel_reason", reason);
		params.put("notes", notes);
		// A negative index means no reason was chosen from the list, so the key is left out rather
		// than sent as -1.
		if (reasonIndex >= 0) {
			params.put("reason_index", String.valueOf(reasonIndex));
		}
		HomeUtil.addDefaultParams(params);
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		// One answer handler serves both services, since each cancelOrder call takes the same
		// params and SettleUserDebt reply.
		retrofit.Callback<SettleUserDebt> answer = new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissLoadingDialog();
				try {
					// The flag is read from the raw body, not the parsed SettleUserDebt;
					// handleCommonApiErrors returning true means it has dealt with the reply
					// itself, so nothing more is done.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					if (SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
						return;
					}
					if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
						callback.onSuccess(JSONParser.getServerMessage(jObj));
					} else {
						DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
						callback.onFailure();
					}
				} catch (Exception e) {
					// Any failure to read the reply, such as a missing flag, is treated as a
					// server error and offers a retry with the same arguments.
					retry(DialogErrorType.SERVER_ERROR, orderId, clientId, reasonIndex, productType, reason, notes);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				retry(DialogErrorType.CONNECTION_LOST, orderId, clientId, reasonIndex, productType, reason, notes);
			}
		};
		if (productType == ProductType.MENUS.getOrdinal()) {
			RestClient.getMenusApiService().cancelOrder(params, answer);
		} else {
			RestClient.getFreshApiService().cancelOrder(params, answer);
		}
	}

	private void retry(DialogErrorType type, final Integer orderId, final String clientId, final int reasonIndex,
					   final int productType, final String reason, final String notes) {
		DialogPopup.dialogNoInternet(activity, type, new Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View view) {
				callback.onRetry(view);
				// The retry calls cancelOrder with the captured arguments, so each failed attempt
				// can open another dialog until the call succeeds or the rider declines.
				cancelOrder(orderId, clientId, reasonIndex, productType, reason, notes);
			}

			@Override
			public void negativeClick(View view) {
				callback.onNoRetry(view);
			}
		});
	}

	public interface Callback extends ApiFailureCallback {
		/** The order is cancelled; the server's message says so. */
		void onSuccess(String message);
	}
}
