package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;

import production.movex.customer.R;

/**
 * The app's common dialogs: a message with an OK button, one offering to try again, and one
 * loading dialog at a time.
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
}
