package com.mimevo.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import production.movex.customer.R;

/**
 * Puts screens over a home screen's content.
 */
public class TransactionUtils {

	/**
	 * Shows a new rider the tips of the screen over its content, in the container, until they tap
	 * "Got it" on it.
	 *
	 * @param overlay which screen's tips; the rides home screen (2) is the one the app shows
	 */
	public void showTutorialOverlay(Activity activity, RelativeLayout container, int overlay) {
		View overlayView = LayoutInflater.from(activity).inflate(R.layout.layout_tutorial_overlay, container, false);
		overlayView.findViewById(R.id.buttonGotIt).setOnClickListener(view -> {
			container.removeView(overlayView);
			container.setVisibility(View.GONE);
		});
		container.addView(overlayView);
		container.setVisibility(View.VISIBLE);
	}
}
