package product.clicklabs.jugnoo.apis;

import android.app.Activity;

import com.mimevo.feed.models.FeedCommonResponse;

import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The answer of a call that asks the server to do one thing for the rider: the loading dialog
 * goes; ACTION_COMPLETE is handed on, any other answer (or a failed call) is told to the rider.
 */
public abstract class ActionCallback<T extends FeedCommonResponse> implements Callback<T> {

	private final Activity activity;

	protected ActionCallback(Activity activity) {
		this.activity = activity;
	}

	/** The server did it. */
	public abstract void onComplete(T answer);

	@Override
	public void success(T answer, Response response) {
		// Dismissed first, even on a closing screen, so the dialog never outlives the call.
		DialogPopup.dismissLoadingDialog();
		// A closing screen is shown no answer and onComplete is not called.
		if (activity.isFinishing()) {
			return;
		}
		if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == answer.getFlag()) {
			onComplete(answer);
		} else if (!SplashNewActivity.checkIfTrivialAPIErrors(activity, answer.getFlag(), answer.getError(), answer.getMessage())) {
			DialogPopup.alertPopup(activity, "", answer.getError());
		}
	}

	@Override
	public void failure(RetrofitError error) {
		DialogPopup.dismissLoadingDialog();
		if (!activity.isFinishing()) {
			// Every failed call is told to the rider as a lost connection.
			DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost));
		}
	}
}
