package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import production.movex.customer.R;

import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import production.movex.customer.R;

/**
 * The app's common dialogs: one alert at a time over an activity (a message with its buttons, one
 * offering to try again), one loading dialog at a time, and the retry dialog of a failed call.
 */
public class DialogPopup {

	/**
	 * One shared loading dialog and one alert: showing a new one overwrites these fields.
	 */
	private static ProgressDialog loadingDialog;
	private static AlertDialog alertDialog;
	/**
	 * The activity the alert was shown over, so that a new alert over the same activity replaces
	 * it.
	 */
	private static Activity alertActivity;

	public static void alertPopup(Activity activity, String title, String message) {
		showAlert(activity, newAlert(activity, title, message)
				.setPositiveButton(android.R.string.ok, null));
	}

	/** A message with an OK button that must be tapped: the listener goes on from there. */
	public static void alertPopupWithListener(Activity activity, String title, String message,
			View.OnClickListener listener) {
		alertPopupWithTextAndListener(activity, title, message, activity.getString(android.R.string.ok),
				listener, false);
	}

	public static void alertPopupWithListener(Activity activity, String message, View.OnClickListener listener) {
		alertPopupWithListener(activity, "", message, listener);
	}

	/** A message offering to try again: Retry and Cancel, told to the callback's positiveClick and negativeClick. */
	public static void alertPopupWithListener(Activity activity, String title, String message,
			final Utils.AlertCallBackWithButtonsInterface callback) {
		alertPopupTwoButtonsWithListeners(activity, title, message,
				activity.getString(R.string.retry), activity.getString(android.R.string.cancel),
				callback::positiveClick, callback::negativeClick, true, true);
	}

	/** A message with one button of the given text. */
	public static void alertPopupWithTextAndListener(Activity activity, String title, String message,
			String buttonText, View.OnClickListener listener, boolean cancelable) {
		showAlert(activity, newAlert(activity, title, message)
				.setCancelable(cancelable)
				.setPositiveButton(buttonText, clickOf(listener)));
	}

	/** A message with two buttons; the title is left out unless showTitle is set. */
	public static void alertPopupTwoButtonsWithListeners(Activity activity, String title, String message,
			String okText, String cancelText, View.OnClickListener okListener,
			View.OnClickListener cancelListener, boolean cancelable, boolean showTitle) {
		showAlert(activity, newAlert(activity, showTitle ? title : "", message)
				.setCancelable(cancelable)
				.setPositiveButton(okText, clickOf(okListener))
				.setNegativeButton(cancelText, clickOf(cancelListener)));
	}

	/** Tells the phone's Android version is not supported; OK closes the activity. */
	public static void showUnsupportedVersionDialog(final Activity activity) {
		alertPopupWithListener(activity, "", activity.getString(R.string.unsupported_android_version),
				view -> activity.finish());
	}

	public static void dismissAlertPopup() {
		// An alert whose activity is gone went with its window
		if (alertDialog != null && alertDialog.isShowing() && !alertActivity.isDestroyed()) {
			alertDialog.dismiss();
		}
		// Cleared even when nothing was dismissed, so no finished dialog or activity stays held
		// here.
		alertDialog = null;
		alertActivity = null;
	}

	private static AlertDialog.Builder newAlert(Activity activity, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
		// A null or empty title leaves the alert without a title.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		return builder;
	}

	// A dialog button's click handed to a view listener with the button as the view
	private static DialogInterface.OnClickListener clickOf(final View.OnClickListener listener) {
		// The cast holds because these listeners are only ever set on AlertDialog buttons.
		return (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which));
	}

	// The new alert takes the place of the one showing over the same activity
	private static void showAlert(Activity activity, AlertDialog.Builder builder) {
		// Over a finishing screen nothing is shown, and the alert already recorded stays recorded.
		if (activity.isFinishing()) {
			return;
		}
		// An alert over another activity is left showing; only the fields move to the new alert.
		if (activity == alertActivity) {
			dismissAlertPopup();
		}
		alertDialog = builder.show();
		alertActivity = activity;
	}

	public static void showLoadingDialog(Activity activity, String message) {
		// The old loading dialog goes first, even when no new one is shown because the activity is
		// finishing.
		dismissLoadingDialog();
		if (activity.isFinishing()) {
			return;
		}
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setMessage(message);
		// Back does not close it; only dismissLoadingDialog does.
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
	 * Tells why a call failed and offers to make it again: Retry calls the callback's positiveClick,
	 * Cancel its negativeClick, each with the button tapped, after the dialog is dismissed. Returns
	 * the dialog shown; null when the screen is closing.
	 */
	public static AlertDialog dialogNoInternet(Activity activity, DialogErrorType dialogErrorType,
											   Utils.AlertCallBackWithButtonsInterface callback) {
		if (activity.isFinishing()) {
			return null;
		}
		// The buttons get null listeners here and their own after show(), as getButton has no
		// button before then. Set on the button, a listener does not dismiss the dialog itself,
		// hence the dismiss calls.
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
	/** Whether the loading dialog is up. */
	public static boolean isDialogShowing() {
		// Only the shared loading dialog counts; dialogs from createLoadingDialog are not seen
		// here.
		return loadingDialog != null && loadingDialog.isShowing();
	}

	/** A loading dialog of the caller's own, shown; the caller dismisses it. */
	public static ProgressDialog createLoadingDialog(Activity activity, String message) {
		// Not kept in loadingDialog, so dismissLoadingDialog does not close it.
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * The retry dialog of a failed call of a screen that cannot go on without it
	 * (closeOnCancel): Cancel then also closes the screen.
	 */
	public static AlertDialog dialogNoInternetWithRetry(final Activity activity, DialogErrorType dialogErrorType,
			final Utils.AlertCallBackWithButtonsInterface callback, final boolean closeOnCancel) {
		return dialogNoInternet(activity, dialogErrorType, new Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View view) {
				callback.positiveClick(view);
			}

			@Override
			public void negativeClick(View view) {
				callback.negativeClick(view);
				// The screen is closed after the callback has run, so the callback still sees it
				// open.
				if (closeOnCancel) {
					activity.finish();
				}
			}
		});
	}
}
