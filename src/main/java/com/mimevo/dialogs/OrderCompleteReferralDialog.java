package com.mimevo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.PlaceOrderResponse;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.dialogs.CardDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;

import production.movex.customer.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * After an order is placed or a ride starts: the order's message and delivery slot, and the
 * invitation to refer friends (the referral popup content). Inviting shares the invitation text
 * and tells the server which ride or order it came from (referral_user_event).
 */
public class OrderCompleteReferralDialog extends OrderCompletDialog {

	/**
	 * Log tag for failures of the referral_user_event call.
	 */
	private static final String TAG = "OrderCompleteReferral";

	private final Activity activity;
	private final Callback callback;

	public interface Callback {
		/** The rider chose to invite friends. */
		void onConfirmed();

		/** The dialog was closed without inviting. */
		void onDismissed();
	}

	public OrderCompleteReferralDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * @param isScheduled  whether the order comes in a delivery slot (date, startEndTime)
	 * @param message      the order's message; "" for none
	 * @param engagementId the ride it follows, or -1
	 * @param orderId      the order it follows, or -1
	 * @param productType  a ProductType value
	 */
	public Dialog show(boolean isScheduled, String startEndTime, String date, String message,
			PlaceOrderResponse.ReferralPopupContent referralPopupContent, int engagementId, long orderId, int productType) {
		try {
			dialog = CardDialog.open(activity, R.layout.dialog_order_complete_referral);
			// Back or a touch outside reports onDismissed. Only the invite button reports
			// onConfirmed.
			dialog.setOnCancelListener(d -> callback.onDismissed());
			if (isScheduled) {
				String slot = activity.getString(R.string.delivery_slot_format, date, startEndTime);
				// The slot goes on its own line under the message, or stands alone when there is
				// no message. For example, "Order placed" gives "Order placed\n" followed by the
				// slot.
				message = TextUtils.isEmpty(message) ? slot : message + "\n" + slot;
			}
			// Hidden only when there is neither a message nor a slot.
			CardDialog.text(dialog, R.id.textViewMessage, Fonts.regular(activity), message)
					.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
			CardDialog.text(dialog, R.id.textViewTitle, Fonts.medium(activity), referralPopupContent.getTitle());
			CardDialog.text(dialog, R.id.textViewReferral, Fonts.regular(activity), referralPopupContent.getText());
			CardDialog.button(dialog, R.id.buttonInvite, () -> {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, referralPopupContent.getShareText());
				activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.invite_friends)));
				// startActivity returns at once, so the event is sent when the chooser opens,
				// whether or not the rider then shares anything.
				sendReferralEvent(engagementId, orderId, productType);
				callback.onConfirmed();
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	private void sendReferralEvent(int engagementId, long orderId, int productType) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		// -1 means "none", and the key is then left out, so the server gets only the ride or order
		// that applies.
		if (engagementId != -1) {
			params.put("engagement_id", String.valueOf(engagementId));
		}
		if (orderId != -1) {
			params.put("order_id", String.valueOf(orderId));
		}
		params.put("product_type", String.valueOf(productType));
		HomeUtil.addDefaultParams(params);
		RestClient.getApiService().referralUserEvent(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				// nothing to show: the invitation has gone out already
			}

			@Override
			public void failure(RetrofitError error) {
				// A failed event is only logged. The rider has already been sent on to share.
				Log.e(TAG, "referral_user_event call: " + error);
			}
		});
	}
}
