/*
 * Shows a payment error message with an add-money style positive button and a "choose other mode
 * to pay" negative button, forwarding taps to Callback. Each showError call builds a new dialog.
 * Either button dismisses before calling back, while a backdrop tap, back press or outside touch
 * only dismisses. Returns null if building fails.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

public class WalletSelectionErrorDialog {

	private Activity activity;
	private Dialog dialog = null;
	private Callback callback;

	public interface Callback{
		void onPositiveClick();
		void onNegativeClick();
	}

	public WalletSelectionErrorDialog(Activity activity, Callback callback){
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * hidePositive hides the positive button; a null or empty positiveText falls back to the
	 * add_money_to_wallet string.
	 */
	public Dialog showError(String message, boolean hidePositive, String positiveText){
		try {
			dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_wallet_selection_error);

			RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.relative);
			new ASSL(activity, rl, 1134, 720, false);
			dialog.getWindow().getAttributes().dimAmount = 0.6f;
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			LinearLayout linearLayoutInner = (LinearLayout) dialog.findViewById(R.id.linearLayoutInner);

			TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
			textViewMessage.setTypeface(Fonts.medium(activity));
			textViewMessage.setText(message);
			Button buttonPositive = (Button) dialog.findViewById(R.id.buttonPositive);
			buttonPositive.setTypeface(Fonts.medium(activity));
			Button buttonNegative = (Button) dialog.findViewById(R.id.buttonNegative);
			buttonNegative.setTypeface(Fonts.medium(activity));
			if (!TextUtils.isEmpty(positiveText)) {
				buttonPositive.setText(positiveText);
			}else{
				buttonPositive.setText(R.string.add_money_to_wallet);
			}
			// "Choose other mode" shows only when the payment mode count is above 1 and the resource
			// flag allows it.
			buttonNegative.setVisibility(MyApplication.getInstance().getWalletCore().getPaymentModeCount() > 1
							&& activity.getResources().getBoolean(R.bool.show_choose_other_mode_to_pay)
					? View.VISIBLE : View.GONE);
			buttonNegative.setText(R.string.choose_other_mode_to_pay);

			if(hidePositive) {
				buttonPositive.setVisibility(View.GONE);
			} else {
				buttonPositive.setVisibility(View.VISIBLE);
			}

			// Dismiss runs first, so the dialog is already gone when the callback runs.
			buttonPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					callback.onPositiveClick();
				}
			});
			// Same order as the positive button: dismiss, then onNegativeClick.
			buttonNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					callback.onNegativeClick();
				}
			});

			// Consumes taps inside the card so they do not reach the backdrop's dismiss listener.
			linearLayoutInner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Do nothing
				}
			});

			// A backdrop tap dismisses without calling either callback.
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			// Failure returns null rather than the partly built dialog held in the field.
			return null;
		}
		return dialog;
	}

}
