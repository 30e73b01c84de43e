/*
 * Builds a full-screen translucent dialog, scaled by ASSL to the design size and dimmed behind. It
 * fills the dialog from a RateAppDialogContent, whose button labels override the layout's only
 * when they are not empty. Rate dismisses the dialog and then opens the store. Later, back or a
 * tap outside only closes it. If building the dialog throws, the error is printed and show returns
 * null, so the caller gets no dialog.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

/**
 * After a well-rated ride, asks the rider to rate the app; "rate" opens the app's store page.
 */
public class RateAppDialog {

	private Activity activity;
	/**
	 * This is replaced on each show and kept so the button listeners can dismiss it.
	 */
	private Dialog dialog = null;

	public RateAppDialog(Activity activity){
		this.activity = activity;
	}

	public Dialog show(RateAppDialogContent content){
		try {
			dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_rate_app);

			RelativeLayout relative = (RelativeLayout) dialog.findViewById(R.id.relative);
			// Scales the layout from the 720 x 1134 design size to the device screen.
			new ASSL(activity, relative, 1134, 720, false);
			// With FLAG_DIM_BEHIND added, the screen behind the dialog is darkened by 60 percent.
			dialog.getWindow().getAttributes().dimAmount = 0.6f;
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
			textViewTitle.setTypeface(Fonts.medium(activity));
			textViewTitle.setText(content.getTitle());
			TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
			textViewMessage.setTypeface(Fonts.regular(activity));
			textViewMessage.setText(content.getText());

			Button buttonRate = (Button) dialog.findViewById(R.id.buttonRate);
			buttonRate.setTypeface(Fonts.medium(activity));
			// A null or empty label keeps the text the layout already has.
			if (!TextUtils.isEmpty(content.getConfirmButtonText())) {
				buttonRate.setText(content.getConfirmButtonText());
			}
			Button buttonLater = (Button) dialog.findViewById(R.id.buttonLater);
			buttonLater.setTypeface(Fonts.medium(activity));
			if (!TextUtils.isEmpty(content.getCancelButtonText())) {
				buttonLater.setText(content.getCancelButtonText());
			}

			buttonRate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dialog is dismissed before the store opens, so it is already gone when
					// the rider comes back.
					dialog.dismiss();
					openStorePage();
				}
			});
			buttonLater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return dialog;
	}

	/** The store app's page for this app; its web page when no store app is installed. */
	private void openStorePage() {
		// The running app's own package name, so the store opens this app's listing.
		String packageName = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

}
