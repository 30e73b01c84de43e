package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import production.movex.customer.R;

/**
 * Asks the server for the balances of the rider's wallets and puts them into
 * {@link Data#userData}; when they came is stored as "checkBalanceLastTime", which the home screen
 * reads to ask again only once they are five minutes old.
 */
public class ApiFetchWalletBalance {

	private final Activity activity;
	private final Callback callback;

	public ApiFetchWalletBalance(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * @param showLoader the rider waits for the balances: the loading dialog is shown, and a failed
	 *                   call offers to try again
	 */
	public void getBalance(boolean showLoader) {
		// The one-argument form offers a retry only when the loader is shown. It asks for the
		// account's own balances, with no location.
		getBalance(showLoader, showLoader, null);
	}

	/**
	 * @param offerRetry a failed call offers to try again
	 * @param latLng     where the rider is, for the balances of its city; null for the account's own
	 */
	public void getBalance(boolean showLoader, boolean offerRetry, LatLng latLng) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		if (latLng != null) {
			params.put("latitude", String.valueOf(latLng.latitude));
			params.put("longitude", String.valueOf(latLng.longitude));
		}
		if (showLoader) {
			DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		}
		RestClient.getApiService().fetchWalletBalance(params, new ServerAnswerCallback(activity, "fetch_wallet_balance", callback) {
			@Override
			void onAnswer(JSONObject jObj, int flag) throws JSONException {
				if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
					UserData userData = Data.userData;
					// getDouble throws when a balance is missing or not a number.
					// ServerAnswerCallback then offers a retry as a server error. Any balances set
					// before that stay changed.
					userData.setJugnooBalance(jObj.getDouble("jugnoo_balance"));
					userData.setPaytmBalance(jObj.getDouble("paytm_balance"));
					userData.setMobikwikBalance(jObj.getDouble("mobikwik_balance"));
					userData.setFreeChargeBalance(jObj.getDouble("freecharge_balance"));
					// The time is saved only after all four balances were read, so a partial
					// answer does not count as fresh.
					Prefs.with(activity).saveLong("checkBalanceLastTime", System.currentTimeMillis());
					callback.onSuccess();
				} else {
					refused(jObj, flag);
				}
				// onFinish also follows a refusal, after refused has told the caller (unless the
				// session expired).
				callback.onFinish();
			}

			@Override
			void onCallFailed(DialogErrorType dialogErrorType) {
				callback.onFailure();
				if (offerRetry) {
					AlertDialog dialog = offerRetry(dialogErrorType);
					// No dialog comes back while the screen is closing. Then neither onShown nor
					// onHidden is called.
					if (dialog != null) {
						View dialogView = dialog.getWindow().getDecorView();
						callback.onShown(dialogView);
						// The dismiss listener fires however the dialog goes, whichever button was
						// pressed or if it was cancelled.
						dialog.setOnDismissListener(d -> callback.onHidden(dialogView));
					}
				}
				callback.onFinish();
			}

			@Override
			void onRetry(View view) {
				// The same call goes out again with the same arguments, including the same
				// location, before the caller hears onRetry.
				getBalance(showLoader, offerRetry, latLng);
				super.onRetry(view);
			}
		});
	}

	/**
	 * What became of a call. The callers take what they need: the methods with a body here do
	 * nothing unless overridden.
	 */
	public interface Callback extends ApiFailureCallback {
		/** The balances are in Data.userData. */
		void onSuccess();

		/** No balances: the server refused or could not be reached; those in Data.userData stay. */
		@Override
		default void onFailure() {
		}

		/** After onSuccess or onFailure, whichever came. */
		void onFinish();

		@Override
		default void onNoRetry(View view) {
		}

		/** The retry dialog is shown over the screen: its view. */
		default void onShown(View transparentView) {
		}

		/** The retry dialog is gone. */
		default void onHidden(View transparentView) {
		}
	}
}
