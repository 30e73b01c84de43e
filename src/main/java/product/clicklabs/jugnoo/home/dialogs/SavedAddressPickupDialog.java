/*
 * Asks the user to confirm a saved address as the pickup point, showing its name, address and a
 * type icon, and reports the answer through Callback. showDialog builds the whole dialog on each
 * call and stores it in the field the listeners dismiss. Yes calls onSavedAddressSelected with the
 * result given to the constructor, and No calls onNoClick. Closing by back press, outside touch or
 * a backdrop tap calls neither.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimevo.analytics.GAUtils;

import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

public class SavedAddressPickupDialog {

	private Activity activity;
	private Dialog dialog = null;
	private Callback callback;
	private SearchResult searchResult;

	public interface Callback{
		void onSavedAddressSelected(SearchResult searchResult);
		void onNoClick();
	}

	public SavedAddressPickupDialog(Activity activity, SearchResult searchResult, Callback callback){
		this.activity = activity;
		this.callback = callback;
		this.searchResult = searchResult;
	}


	public Dialog showDialog(){

		try {
			dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_saved_address_pickup_request);

			RelativeLayout relativeLayoutDialog = (RelativeLayout) dialog.findViewById(R.id.rv);
			new ASSL(activity, relativeLayoutDialog, 1134, 720, false);
			dialog.getWindow().getAttributes().dimAmount = 0.6f;
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);


			RelativeLayout relativeLayoutInner = (RelativeLayout) dialog.findViewById(R.id.rlInner);
			RelativeLayout relative = (RelativeLayout) dialog.findViewById(R.id.relative);
			TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
			textHead.setTypeface(Fonts.regular(activity));

			ImageView imageViewType = (ImageView) dialog.findViewById(R.id.imageViewType);
			TextView textViewSearchName = (TextView) dialog.findViewById(R.id.textViewSearchName);
			textViewSearchName.setTypeface(Fonts.medium(activity));
			TextView textViewSearchAddress = (TextView) dialog.findViewById(R.id.textViewSearchAddress);
			textViewSearchAddress.setTypeface(Fonts.regular(activity));
			TextView textViewAddressUsed = (TextView) dialog.findViewById(R.id.textViewAddressUsed);
			textViewAddressUsed.setVisibility(View.GONE);
			ImageView imageViewSep = (ImageView) dialog.findViewById(R.id.imageViewSep);
			imageViewSep.setVisibility(View.GONE);
			ImageView ivDelete = (ImageView) dialog.findViewById(R.id.ivDeleteAddress);
			ivDelete.setVisibility(View.GONE);

			Button buttonPositive = (Button) dialog.findViewById(R.id.btnYes);
			buttonPositive.setTypeface(Fonts.medium(activity));
			Button buttonNegative = (Button) dialog.findViewById(R.id.btnNo);
			buttonNegative.setTypeface(Fonts.medium(activity));
			View viewSep = (View) dialog.findViewById(R.id.viewSep);

			// The name row is hidden when the name is null or empty, though its text is still set.
			if (TextUtils.isEmpty(searchResult.getName())) {
				textViewSearchName.setVisibility(View.GONE);
			} else {
				textViewSearchName.setVisibility(View.VISIBLE);
			}
			textViewSearchName.setText(searchResult.getName());
			textViewSearchAddress.setText(searchResult.getAddress());
			// With no address the result is treated as a point of interest near the pickup: the
			// separator and address block are hidden, the heading changes, and an analytics event
			// is logged each time such a dialog is built.
			if (TextUtils.isEmpty(searchResult.getAddress())) {
				viewSep.setVisibility(View.GONE);
				relative.setVisibility(View.GONE);
				textHead.setText(R.string.close_to_point_of_interest);

				GAUtils.trackEvent("Rides ",
						"Pickup location different from current location Popup ",
						"Request location close to a P.O.I. ");
			}


			// The icon is picked by matching the name to "home" or "work", ignoring case; any
			// other name, or none, gets the generic icon.
			if ("home".equalsIgnoreCase(searchResult.getName())) {
				imageViewType.setImageResource(R.drawable.ic_home);
			} else if ("work".equalsIgnoreCase(searchResult.getName())) {
				imageViewType.setImageResource(R.drawable.ic_work);
			} else {
				imageViewType.setImageResource(R.drawable.ic_loc_other);
			}

			// A backdrop tap dismisses with no callback; the inner layout's empty listener keeps
			// taps on the card from reaching here.
			relativeLayoutDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			relativeLayoutInner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//do nothing
				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});


			// The callback runs before dismiss, so the dialog is still on screen while the host
			// handles the choice.
			buttonPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					callback.onSavedAddressSelected(searchResult);
					dialog.dismiss();
				}
			});

			// Same order as Yes: onNoClick first, then dismiss.
			buttonNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					callback.onNoClick();
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (Exception e) {
			// On failure the returned field is null if Dialog construction failed, or a dialog
			// that was built but never shown if a later step failed.
			e.printStackTrace();
		}
		return dialog;
	}

}
