/*
 * Shows a dialog with the debt and, if the rider agrees, calls settle_user_debt. A success flag
 * stores the server's new cash balance in the UserData given and tells the caller the amount that
 * was shown. The server's message is then shown for every flag, and a failed call or an unreadable
 * answer gets a fixed error text.
 */
package product.clicklabs.jugnoo.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.dialogs.CardDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;

import production.movex.customer.R;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Tells the rider the server refused a ride or an order because of an unpaid balance (user debt)
 * and offers to pay it from the wallet (settle_user_debt); once paid, the wallet balance is the
 * one the server answers and the caller goes on.
 */
public class UserDebtDialog {

	private static final String TAG = "UserDebtDialog";

	private final Activity activity;
	private final UserData userData;
	private final Callback callback;

	public interface Callback {
		/** The balance is paid: the amount it was. */
		void userDebtCleared(double amountPayable);
	}

	/**
	 * The UserData given here is the object whose cash balance is set after a successful settle.
	 */
	public UserDebtDialog(Activity activity, UserData userData, Callback callback) {
		this.activity = activity;
		this.userData = userData;
		this.callback = callback;
	}

	/** The balance owed and the server's message (a text of its own when the server sent none). */
	public Dialog showUserDebtDialog(final double userDebt, String message) {
		// Any exception while building the dialog gives null, so callers must allow for no dialog.
		try {
			Dialog dialog = CardDialog.open(activity, R.layout.dialog_user_debt);
			CardDialog.text(dialog, R.id.textViewTitle, Fonts.medium(activity), activity.getString(R.string.unpaid_balance));
			// A null or empty message is replaced by the debt formatted in the current currency.
			CardDialog.text(dialog, R.id.textViewMessage, Fonts.regular(activity), TextUtils.isEmpty(message)
					? activity.getString(R.string.unpaid_balance_format, Utils.formatCurrencyAmount(Data.autoData.getCurrency(), userDebt))
					: message);
			// Paying settles the amount that was shown, which is also the amount later passed to
			// userDebtCleared.
			CardDialog.button(dialog, R.id.buttonPositive, () -> settleUserDebt(userDebt));
			CardDialog.button(dialog, R.id.buttonNegative, () -> { });
			dialog.show();
			return dialog;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void settleUserDebt(final double userDebt) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", userData.accessToken);
		// The access token travels together with HomeUtil's default parameters.
		HomeUtil.addDefaultParams(params);
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().settleUserDebt(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissLoadingDialog();
				try {
					// The answer is read again as JSON from the raw body bytes; the parsed
					// SettleUserDebt is not used.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// When the common handler deals with the answer, nothing more happens here, so
					// neither the balance update nor the popup runs.
					if (SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
						return;
					}
					// Only this flag changes the balance and calls back. A missing jugnoo_balance
					// throws before the callback and ends in the server-error popup.
					if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
						userData.setJugnooBalance(jObj.getDouble("jugnoo_balance"));
						callback.userDebtCleared(userDebt);
					}
					// This runs for every flag that is not handled above, the success flag
					// included.
					DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj));
				} catch (Exception e) {
					Log.e(TAG, "settle_user_debt answer: " + e);
					DialogPopup.alertPopup(activity, "", activity.getString(R.string.server_error));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "settle_user_debt call: " + error);
				// The loading dialog is closed before the popup, and no retry is offered.
				DialogPopup.dismissLoadingDialog();
				DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_desc));
			}
		});
	}
}
