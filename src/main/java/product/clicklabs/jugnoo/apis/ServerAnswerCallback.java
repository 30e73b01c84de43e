package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The common part of the helpers' calls whose answers are read raw: the loading dialog goes, a
 * readable answer is handed on with its flag, a refusal is told to the rider and the caller, and a
 * failed call or an unreadable answer offers the rider to make the call again.
 */
abstract class ServerAnswerCallback implements retrofit.Callback<SettleUserDebt> {

	private static final String TAG = ServerAnswerCallback.class.getSimpleName();

	private final Activity activity;
	private final String call;
	private final ApiFailureCallback callback;

	/**
	 * @param call     the endpoint, for the log
	 * @param callback told of a refusal and of the rider's choice in the retry dialog
	 */
	ServerAnswerCallback(Activity activity, String call, ApiFailureCallback callback) {
		this.activity = activity;
		this.call = call;
		this.callback = callback;
	}

	/** A readable answer, with its flag (an ApiResponseFlags value). */
	abstract void onAnswer(JSONObject jObj, int flag) throws JSONException;

	/** The rider asked to make the failed call again. */
	void onRetry(View view) {
		// Subclasses that override this call super so the caller still hears onRetry.
		// ApiFetchWalletBalance makes the call again first.
		callback.onRetry(view);
	}

	/** The call failed or its answer could not be read: the rider is offered to retry. */
	void onCallFailed(DialogErrorType dialogErrorType) {
		// This does not call the caller's onFailure. Subclasses that override it decide that, and
		// whether a retry is offered at all.
		offerRetry(dialogErrorType);
	}

	@Override
	public void success(SettleUserDebt settleUserDebt, Response response) {
		DialogPopup.dismissLoadingDialog();
		try {
			// The typed answer is not used. The raw body is parsed instead, so any answer with an
			// integer "flag" can be read.
			JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
			// A missing or non-integer flag throws here. So does anything thrown inside onAnswer,
			// including the caller's callbacks. Either way the retry dialog is offered as a server
			// error.
			onAnswer(jObj, jObj.getInt("flag"));
		} catch (Exception e) {
			Log.e(TAG, call + " answer: " + e);
			onCallFailed(DialogErrorType.SERVER_ERROR);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		DialogPopup.dismissLoadingDialog();
		Log.e(TAG, call + " call: " + error);
		onCallFailed(DialogErrorType.CONNECTION_LOST);
	}

	/**
	 * Tells the rider and the caller why the server refused; not the caller when the session had
	 * expired: the rider is signed out and this screen left.
	 */
	void refused(JSONObject jObj, int flag) {
		// handleCommonApiErrors returning true means it dealt with the answer itself. Otherwise
		// the server's message is shown.
		if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
			DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
		}
		if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() != flag) {
			callback.onFailure();
		}
	}

	/** Shows the retry dialog; returns it (null when the screen is closing). */
	AlertDialog offerRetry(DialogErrorType dialogErrorType) {
		return DialogPopup.dialogNoInternet(activity, dialogErrorType, new Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View view) {
				// The retry goes through onRetry so subclasses can make the call again before the
				// caller is told.
				onRetry(view);
			}

			@Override
			public void negativeClick(View view) {
				callback.onNoRetry(view);
			}
		});
	}
}
