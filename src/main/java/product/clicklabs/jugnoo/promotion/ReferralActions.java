package product.clicklabs.jugnoo.promotion;

import android.app.Activity;

import com.mimevo.dialogs.OrderCompleteReferralDialog;
import com.mimevo.retrofit.model.PlaceOrderResponse;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ProductType;

/**
 * The invitations to refer friends.
 */
public class ReferralActions {

	/**
	 * After the ride's feedback: the ride's invitation to refer friends, when the rider was not
	 * shown it during the ride (it is shown once).
	 */
	public static void showReferralDialog(Activity activity) {
		PlaceOrderResponse.ReferralPopupContent content = Data.autoData.getReferralPopupContent();
		// A shown value of 0 means the dialog was not shown yet; any other value means it was.
		if (content == null || content.getShown() != 0) {
			return;
		}
		// Shown is marked before the dialog is built, so later calls show nothing even if this one
		// fails.
		content.setShown(1);
		// getEngagementId() must be digits, or Integer.parseInt throws after shown is already set.
		new OrderCompleteReferralDialog(activity, new OrderCompleteReferralDialog.Callback() {
			@Override
			public void onConfirmed() {
				// the dialog shares the invitation itself
			}

			@Override
			public void onDismissed() {
				// nothing waits on it
			}
		}).show(false, "", "", "", content, Integer.parseInt(Data.autoData.getEngagementId()), -1,
				ProductType.AUTO.getOrdinal());
	}
}
