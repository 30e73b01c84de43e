package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FetchUserAddressResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the server for the places the user saved (home, work and others) and puts them into
 * {@link Data#userData} ({@code getSearchResults()}) for the home screen.
 */
public class ApiFetchUserAddress {

	private static final String TAG = ApiFetchUserAddress.class.getSimpleName();

	private final Activity activity;
	private final Callback callback;

	public ApiFetchUserAddress(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Fetches the saved places.
	 *
	 * @param showLoading the user waits for them: the loading dialog is shown, and when the server
	 *                    cannot be reached the user is offered to try again
	 */
	public void fetch(final boolean showLoading) {
		// The dialog is shown only when the user waits for the answer. With showLoading false, a
		// failed call ends in onFailure and onFinish and offers no retry.
		if (showLoading) {
			DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		RestClient.getApiService().fetchUserAddress(params, new retrofit.Callback<FetchUserAddressResponse>() {
			@Override
			public void success(FetchUserAddressResponse response, Response raw) {
				DialogPopup.dismissLoadingDialog();
				try {
					int flag = response.getFlag();
					if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
						// The saved places are replaced only when the action completed, so a
						// refusal or a failed call keeps the ones already known. An answer with no
						// addresses leaves the list empty.
						ArrayList<SearchResult> saved = Data.userData.getSearchResults();
						saved.clear();
						saved.addAll(response.getAddresses());
						callback.onSuccess();
					} else {
						SplashNewActivity.checkIfTrivialAPIErrors(activity, flag, response.getError(), response.getMessage());
						// an expired session has signed the user out and left this screen
						if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() != flag) {
							callback.onFailure();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "fetch_user_address answer: " + e);
					callback.onFailure();
				}
				// onFinish follows every answer, including an expired session, where onFailure is
				// not called.
				callback.onFinish();
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				Log.e(TAG, "fetch_user_address call: " + error);
				// onFailure and onFinish come at once, while the retry dialog is still waiting for
				// the user.
				callback.onFailure();
				if (showLoading) {
					DialogPopup.alertPopupWithListener(activity, activity.getString(R.string.connection_lost_title),
							activity.getString(R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
								@Override
								public void positiveClick(View view) {
									callback.onRetry(view);
									// The retry shows the loading dialog again and offers another
									// retry if it fails too. Each call ends with its own onFinish.
									fetch(true);
								}

								@Override
								public void negativeClick(View view) {
									callback.onNoRetry(view);
								}
							});
				}
				callback.onFinish();
			}
		});
	}

	public interface Callback {
		/** The saved places are in Data.userData. */
		void onSuccess();

		/** After onSuccess or onFailure, whichever came. */
		void onFinish();

		/** No answer: the server could not be reached or refused. */
		void onFailure();

		/** The user chose to try again after the server could not be reached; the call goes out again. */
		void onRetry(View dialogView);

		/** The user chose not to try again. */
		void onNoRetry(View dialogView);
	}
}
