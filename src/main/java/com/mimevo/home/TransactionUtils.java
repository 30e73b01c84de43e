package com.mimevo.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mimevo.bus.AddressAdded;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;

/**
 * Puts screens over a home screen's content (the rides' home, the delivery services').
 */
public class TransactionUtils {

	/**
	 * Shows a new rider the tips of the screen over its content, in the container, until they tap
	 * "Got it" on it.
	 *
	 * @param overlay which screen's tips; the rides home screen (2) is the one the app shows
	 */
	public void showTutorialOverlay(Activity activity, RelativeLayout container, int overlay) {
		// Not attached on inflate, so the addView below adds it exactly once; every overlay value
		// inflates the same layout.
		View overlayView = LayoutInflater.from(activity).inflate(R.layout.layout_tutorial_overlay, container, false);
		overlayView.findViewById(R.id.buttonGotIt).setOnClickListener(view -> {
			// Tapping removes this overlay and hides the container; calling again before that
			// stacks a second overlay.
			container.removeView(overlayView);
			container.setVisibility(View.GONE);
		});
		container.addView(overlayView);
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * Lets the rider choose the delivery address among their saved places (a list over the
	 * screen's container); the checkout hears of the choice on the delivery services' bus. The
	 * flag (every caller passes false) plays no part.
	 */
	public void openDeliveryAddressFragment(Activity activity, View container, boolean ignored) {
		// The activity must be a FreshActivity, or this throws ClassCastException before anything
		// is shown.
		FreshActivity freshActivity = (FreshActivity) activity;
		ArrayList<SearchResult> places = new HomeUtil().getSavedPlaces(activity);
		// With no saved places the rider only sees an alert; no list opens and nothing is posted
		// on the bus.
		if (places.isEmpty()) {
			DialogPopup.alertPopup(activity, "", activity.getString(R.string.add_address));
			return;
		}
		String[] rows = new String[places.size()];
		for (int i = 0; i < rows.length; i++) {
			// Two lines per row, name over address; rows follow places' order, so the tapped index
			// picks the same place.
			rows[i] = places.get(i).getName() + "\n" + places.get(i).getAddress();
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.delivery_address)
				.setItems(rows, (dialog, which) -> {
					// The address is set before posting, so subscribers reading it on AddressAdded
					// see the new choice.
					freshActivity.setDeliveryAddress(places.get(which));
					freshActivity.getOttoBus().post(new AddressAdded(true));
				})
				.show();
	}
}
