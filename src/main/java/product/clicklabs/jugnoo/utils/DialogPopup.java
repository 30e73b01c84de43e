package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import production.movex.customer.R;

/**
 * The app's common dialogs: a message with an OK button, one offering to try again, one loading
 * dialog at a time, and the retry dialog of a failed call.
 */
public class DialogPopup {

	private static ProgressDialog loadingDialog;

	public static void alertPopup(Activity activity, String title, String message) {
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.show();
	}

	public static void showLoadingDialog(Activity activity, String message) {
		dismissLoadingDialog();
		if (activity.isFinishing()) {
			return;
		}
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	public static void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	/**
	 * A message offering to try again: Retry and Cancel each close it and tell the listener.
	 */
	public static void alertPopupWithListener(Activity activity, String title, String message,
			Utils.AlertCallBackWithButtonsInterface listener) {
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.retry, null)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
			dialog.dismiss();
			listener.positiveClick(view);
		});
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> {
			dialog.dismiss();
			listener.negativeClick(view);
		});
	}

	/**
	 * Tells why a call failed and offers to make it again: Retry calls the callback's positiveClick,
	 * Cancel its negativeClick, each with the button tapped, after the dialog is dismissed. Returns
	 * the dialog shown; null when the screen is closing.
	 */
	public static AlertDialog dialogNoInternet(Activity activity, DialogErrorType dialogErrorType,
											   Utils.AlertCallBackWithButtonsInterface callback) {
		if (activity.isFinishing()) {
			return null;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(dialogErrorType == DialogErrorType.SERVER_ERROR ? R.string.server_error : R.string.connection_lost)
				.setPositiveButton(R.string.retry, null)
				.setNegativeButton(android.R.string.cancel, null)
				.setCancelable(false)
				.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
			dialog.dismiss();
			callback.positiveClick(view);
		});
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> {
			dialog.dismiss();
			callback.negativeClick(view);
		});
		return dialog;
	}
}
