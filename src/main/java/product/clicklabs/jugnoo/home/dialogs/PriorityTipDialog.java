package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;

import production.movex.customer.R;

/**
 * Before a ride is requested, asks the rider to accept the region's priority tip: the fare
 * multiplied by a factor while demand is high.
 */
public class PriorityTipDialog {

	private Activity activity;
	private Dialog dialog = null;
	private double fareFactor;
	private int priorityTipCategory;
	private Callback callback;

	public interface Callback{
		void onCancelled();
		/**
		 * skip is true when no tip applies and false when the rider accepted the tip.
		 */
		void onConfirmed(boolean skip);
	}

	public PriorityTipDialog(Activity activity, double fareFactor, int priorityTipCategory, Callback callback){
		this.activity = activity;
		this.fareFactor = fareFactor;
		this.priorityTipCategory = priorityTipCategory;
		this.callback = callback;
	}

	public Dialog show(){
		// Category 0, or a factor that does not raise the fare, means no priority tip: nothing is
		// shown and the request goes on at once, marked as skipped.
		if (priorityTipCategory == 0 || fareFactor <= 1.0) {
			// The caller gets null both here and when building the dialog fails. Only here is the
			// callback called.
			callback.onConfirmed(true);
			return null;
		}
		try {
			dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_priority_tip);

			RelativeLayout relative = (RelativeLayout) dialog.findViewById(R.id.relative);
			// This scales the layout to the screen from its 720 x 1134 design.
			new ASSL(activity, relative, 1134, 720, false);
			dialog.getWindow().getAttributes().dimAmount = 0.6f;
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// Closing without an answer would leave the request pending, so only the buttons close it.
			dialog.setCancelable(false);

			TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
			textViewTitle.setTypeface(Fonts.medium(activity));
			TextView textViewFareFactor = (TextView) dialog.findViewById(R.id.textViewFareFactor);
			textViewFareFactor.setTypeface(Fonts.medium(activity));
			// The factor is shown with the money decimal format, so 1.5 reads as that format
			// renders it.
			textViewFareFactor.setText(activity.getString(R.string.fare_factor_format,
					Utils.getMoneyDecimalFormat().format(fareFactor)));
			TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
			textViewMessage.setTypeface(Fonts.regular(activity));

			Button buttonConfirm = (Button) dialog.findViewById(R.id.buttonConfirm);
			buttonConfirm.setTypeface(Fonts.medium(activity));
			Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			buttonCancel.setTypeface(Fonts.medium(activity));

			buttonConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dialog is gone before the callback starts the next step.
					dialog.dismiss();
					callback.onConfirmed(false);
				}
			});
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					callback.onCancelled();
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
