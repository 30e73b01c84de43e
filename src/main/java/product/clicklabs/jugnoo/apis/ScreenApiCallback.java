package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.mimevo.feed.models.FeedCommonResponse;

import org.json.JSONException;
import org.json.JSONObject;

import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The common part of a screen's call: the loading dialog goes, a completed action is handed on, a
 * refusal is told to the rider (an expired session signs them out), and a call that failed or an
 * answer that could not be read offers the rider to make the call again.
 */
public abstract class ScreenApiCallback<T extends FeedCommonResponse> implements Callback<T> {

	private final Activity activity;
	private final Runnable retry;

	/**
	 * @param retry makes the call again when the rider asks to
	 */
	public ScreenApiCallback(Activity activity, Runnable retry) {
		this.activity = activity;
		this.retry = retry;
	}

	/** The server did what was asked; the raw answer is there for the fields its type does not hold. */
	public abstract void onComplete(T answer, Response response) throws JSONException;

	@Override
	public void success(T answer, Response response) {
		// The loading dialog is dismissed before any outcome, so it is gone even when onComplete
		// throws.
		DialogPopup.dismissLoadingDialog();
		try {
			if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == answer.getFlag()) {
				onComplete(answer, response);
			} else if (!SplashNewActivity.checkIfTrivialAPIErrors(activity, answer.getFlag(), answer.getError(), answer.getMessage())) {
				DialogPopup.alertPopup(activity, "", TextUtils.isEmpty(answer.getError()) ? answer.getMessage() : answer.getError());
			}
		} catch (JSONException e) {
			offerRetry(DialogErrorType.SERVER_ERROR);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		DialogPopup.dismissLoadingDialog();
		offerRetry(DialogErrorType.CONNECTION_LOST);
	}

	private void offerRetry(DialogErrorType dialogErrorType) {
		DialogPopup.dialogNoInternet(activity, dialogErrorType, new Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View view) {
				retry.run();
			}

			// Declining only closes the dialog, and the subclass is not told.
			@Override
			public void negativeClick(View view) {
			}
		});
	}

	/** The raw answer as JSON. */
	public static JSONObject json(Response response) throws JSONException {
		// The body must be a TypedByteArray, else a ClassCastException is thrown, which the
		// declared JSONException does not cover. The bytes are read with the platform charset,
		// UTF-8 on Android.
		return new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
	}
}
