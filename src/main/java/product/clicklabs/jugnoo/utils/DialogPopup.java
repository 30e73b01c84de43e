package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;

/**
 * The app's common dialogs: a message with an OK button, and one loading dialog at a time.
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
}
