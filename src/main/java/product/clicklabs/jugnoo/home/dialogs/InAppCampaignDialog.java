/*
 * Shows a campaign bitmap in a translucent, dimmed dialog scaled by ASSL. Tapping the image
 * dismisses the dialog and opens actionUrl through Utils.openUrl, but only when the URL is not
 * empty. The close icon and the backdrop also dismiss it, and every dismissal reaches the callback
 * through the dismiss listener. The dialog field keeps the last dialog built, and show returns
 * null if building it throws.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Utils;

import production.movex.customer.R;

/**
 * Shows an in-app campaign's image over the home screen; tapping the image opens the campaign's
 * link, when it has one.
 */
public class InAppCampaignDialog {

	private Activity activity;
	private Dialog dialog = null;
	private Callback callback;

	public interface Callback{
		void onDialogDismiss();
	}

	public InAppCampaignDialog(Activity activity, Callback callback){
		this.activity = activity;
		this.callback = callback;
	}

	public Dialog show(final String actionUrl, Bitmap bitmap){
		try {
			dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_in_app_campaign);

			RelativeLayout relative = (RelativeLayout) dialog.findViewById(R.id.relative);
			new ASSL(activity, relative, 1134, 720, false);
			dialog.getWindow().getAttributes().dimAmount = 0.6f;
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setCancelable(true);
			// A tap outside the window or back cancels the dialog, and cancelling also runs the
			// dismiss listener.
			dialog.setCanceledOnTouchOutside(true);
			// Every way out (close, backdrop, back, the link) tells the caller once.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					callback.onDialogDismiss();
				}
			});

			ImageView imageViewCampaign = (ImageView) dialog.findViewById(R.id.imageViewCampaign);
			imageViewCampaign.setImageBitmap(bitmap);
			ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.imageViewClose);

			imageViewCampaign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// With a null or empty actionUrl the tap does nothing and the dialog stays
					// open.
					if (!TextUtils.isEmpty(actionUrl)) {
						// The dialog is dismissed before the link opens, so the callback runs for
						// this way out too.
						dialog.dismiss();
						Utils.openUrl(activity, actionUrl);
					}
				}
			});
			imageViewClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			// A tap on the backdrop closes the dialog, while a tap on the image goes to its own
			// listener.
			relative.setOnClickListener(new View.OnClickListener() {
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

}
