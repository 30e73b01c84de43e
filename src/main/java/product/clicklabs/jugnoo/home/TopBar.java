package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

/**
 * The home screen's top bar (layout_top_bar): the menu button opens the drawer, the back button
 * goes back. HomeActivity sets the rest (title, help, bids, schedule button) per screen mode.
 */
public class TopBar {

	/**
	 * Public so that HomeActivity sets them per screen mode directly.
	 */
	public final View rootLayout, titleLayout, scheduleRideButton, scheduleRideTooltip, timerView,
			actionView, rightActionView;
	public final ImageView imageViewMenu, imageViewBack, imageViewHelp, shadowImage;
	public final TextView textViewTitle, textViewBidsCount;

	public TopBar(Activity activity, DrawerLayout drawerLayout) {
		rootLayout = drawerLayout.findViewById(R.id.relativeLayoutTopBar);
		titleLayout = drawerLayout.findViewById(R.id.linearLayoutTitle);
		textViewTitle = drawerLayout.findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(Fonts.medium(activity));
		timerView = drawerLayout.findViewById(R.id.textViewTimer);
		textViewBidsCount = drawerLayout.findViewById(R.id.textViewBidsCount);
		imageViewMenu = drawerLayout.findViewById(R.id.imageViewMenu);
		imageViewBack = drawerLayout.findViewById(R.id.imageViewBack);
		imageViewHelp = drawerLayout.findViewById(R.id.imageViewHelp);
		scheduleRideButton = drawerLayout.findViewById(R.id.imageViewScheduleRide);
		scheduleRideTooltip = drawerLayout.findViewById(R.id.textViewScheduleRideTooltip);
		actionView = drawerLayout.findViewById(R.id.imageViewAction);
		rightActionView = drawerLayout.findViewById(R.id.imageViewRightAction);
		shadowImage = drawerLayout.findViewById(R.id.imageViewShadow);

		imageViewMenu.setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
		// Back goes through the activity's onBackPressed, so whatever HomeActivity does on back
		// applies here too.
		imageViewBack.setOnClickListener(v -> activity.onBackPressed());
	}

	/**
	 * The menu button (showMenu) or the back button, with this title: back while a screen such as
	 * the receipt is over the home screen.
	 */
	public void updateTitle(boolean showMenu, String title) {
		// Exactly one of the menu and back buttons is visible.
		imageViewMenu.setVisibility(showMenu ? View.VISIBLE : View.GONE);
		imageViewBack.setVisibility(showMenu ? View.GONE : View.VISIBLE);
		textViewTitle.setText(title);
	}

	/**
	 * The service's booking screen (the schedule button's) opens over home, under the service's
	 * name: its vehicles with their package fares, for a rental or outstation.
	 */
	public void setServiceType(ServiceType serviceType, boolean showMenu) {
		// Opens through the schedule button's own click handler, which runs at once. The title
		// below is set after it, so it replaces any title the click set.
		scheduleRideButton.performClick();
		updateTitle(showMenu, serviceType.getName());
	}
}
