package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Button;

import com.mimevo.feed.models.FeedCommonResponse;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;

import production.movex.customer.R;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The rider's tip to the driver of a ride (engagement), during the ride or at its end: the tip
 * dialog where the amount is typed, and the server call (edit_driver_tip) that adds, changes or
 * removes (amount 0) the tip.
 */
public class DriverTipInteractor {

	private static final String TAG = "DriverTipInteractor";

	private final Activity activity;
	private final Callback callback;
	private final String engagementId;
	/**
	 * At most one tip dialog is held; showing a new one closes the old one.
	 */
	private Dialog tipDialog;
	/** Where the ride began, named in the tip dialog. */
	private String sourceAddress = "";
	/** The tip dialog's button that sends the tip typed. */
	public Button tipButton;

	public interface Callback {
		/** The server took the tip (0 when it was removed); its message. */
		void onTipSuccess(Double amount, String message);

		void onTipFailure();
	}

	public DriverTipInteractor(Activity activity, Callback callback, String engagementId) {
		this.activity = activity;
		this.callback = callback;
		this.engagementId = engagementId;
	}

	/** The start of the trip the tip is for (its latitude is not shown). */
	public void setTipDetails(Double sourceLatitude, String sourceAddress) {
		// A null address becomes "", which leaves the dialog's message blank.
		this.sourceAddress = sourceAddress == null ? "" : sourceAddress;
	}

	/** Asks for the tip's amount; a tip of nothing is not sent. */
	public void showTipDialog() {
		try {
			// Closes any tip dialog still open before a new one is built.
			dismissTipDialog();
			tipDialog = CardDialog.open(activity, R.layout.dialog_driver_tip);
			CardDialog.text(tipDialog, R.id.textViewTitle, Fonts.medium(activity), activity.getString(R.string.tip_your_driver));
			CardDialog.text(tipDialog, R.id.textViewMessage, Fonts.regular(activity), TextUtils.isEmpty(sourceAddress)
					? "" : activity.getString(R.string.tip_for_ride_from_format, sourceAddress));
			final PrefixedEditText editTextTip = (PrefixedEditText) tipDialog.findViewById(R.id.editTextTip);
			editTextTip.setPrefix(Data.autoData.getCurrency());
			// Looked up again on every showing, so it belongs to the latest dialog.
			tipButton = (Button) tipDialog.findViewById(R.id.buttonAddTip);
			tipButton.setTypeface(Fonts.medium(activity));
			tipButton.setOnClickListener(view -> {
				double amount;
				try {
					// Blank or unreadable input counts as 0 and is refused below, as are negative
					// amounts. For example, " 12.5 " becomes 12.5.
					amount = Double.parseDouble(editTextTip.getText().toString().trim());
				} catch (NumberFormatException e) {
					amount = 0d;
				}
				// The dialog never sends 0. A tip is removed only through removeTip().
				if (amount <= 0d) {
					editTextTip.setError(activity.getString(R.string.enter_tip_amount));
					return;
				}
				// Sends -1 when no driver is assigned, so the driver id is left out of the
				// request.
				addTip(amount, Data.autoData.getAssignedDriverInfo() != null
						? Data.autoData.getAssignedDriverInfo().getDriverId() : -1);
			});
			tipDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissTipDialog() {
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
		}
		tipDialog = null;
	}

	/** Sends the tip for the ride; the driver too when known (-1: not). */
	public void addTip(double amount, int driverId) {
		// The amount is sent through String.valueOf(double), so 50 goes as "50.0" and a removal as
		// "0.0".
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", engagementId);
		params.put("tip_amount", String.valueOf(amount));
		if (driverId != -1) {
			params.put("driver_id", String.valueOf(driverId));
		}
		HomeUtil.addDefaultParams(params);
		// The loading dialog is closed on every path the server call can end on.
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().editDriverTip(params, new retrofit.Callback<FeedCommonResponse>() {
			@Override
			public void success(FeedCommonResponse feedCommonResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				try {
					// Flag and message are read from the raw JSON body rather than from the parsed
					// response. Any failure here lands in the catch below as a server error.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// Once the common handler has dealt with the answer, neither callback runs.
					if (SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
						return;
					}
					String message = JSONParser.getServerMessage(jObj);
					// Only ACTION_COMPLETE counts as the tip being taken. On any other flag the
					// dialog stays open, so the rider can try again.
					if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag")) {
						dismissTipDialog();
						if (Data.autoData.getAssignedDriverInfo() != null) {
							// Keeps the assigned driver's tip in step with the server; after a
							// removal it is 0.
							Data.autoData.getAssignedDriverInfo().setTipAmount(amount);
						}
						Utils.showToast(activity, message);
						callback.onTipSuccess(amount, message);
					} else {
						DialogPopup.alertPopup(activity, "", message);
						callback.onTipFailure();
					}
				} catch (Exception e) {
					Log.e(TAG, "edit_driver_tip answer: " + e);
					DialogPopup.alertPopup(activity, "", activity.getString(R.string.server_error));
					callback.onTipFailure();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "edit_driver_tip call: " + error);
				DialogPopup.dismissLoadingDialog();
				DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_desc));
				callback.onTipFailure();
			}
		});
	}

	public void removeTip() {
		// Removing goes straight to the server with amount 0 and no driver id. It skips the
		// dialog's check that the amount is above 0.
		addTip(0d, -1);
	}
}
