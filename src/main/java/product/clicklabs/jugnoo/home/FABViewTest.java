package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.widgets.FabMenu;

import production.movex.customer.R;

/**
 * The home screen's floating menu of the app's other services, in a view inflated from layout_fab. An
 * item shows for each service the user has; choosing one spins the wheel and asks the home screen,
 * through its cart broadcast, to open that service's page as a pending deep link.
 */
public class FABViewTest {

	/** The home screen's cart broadcast, and its flag that makes the home screen open the pending deep link. */
	static final String HOME_BROADCAST = "fatafat-cart-broadcast";
	/**
	 * This must equal the flag the home screen's receiver tests for.
	 */
	static final int FLAG_OPEN_PENDING_DEEP_LINK = 122112;

	private final Activity activity;
	public final View fabContainer;
	public final FabMenu fabMenu;
	private final View progress;
	/** The items and the service page each opens. */
	private final int[][] items = {
			{R.id.fabMeals, AppLinkIndex.MEAL_PAGE.getOrdinal()},
			{R.id.fabDelivery, AppLinkIndex.DELIVERY_PAGE.getOrdinal()},
			{R.id.fabGrocery, AppLinkIndex.GROCERY_PAGE.getOrdinal()},
			{R.id.fabMenus, AppLinkIndex.MENUS_PAGE.getOrdinal()},
			{R.id.fabPay, AppLinkIndex.PAY_PAGE.getOrdinal()},
			{R.id.fabFeed, AppLinkIndex.FEED_PAGE.getOrdinal()},
			{R.id.fabPros, AppLinkIndex.PROS_PAGE.getOrdinal()},
	};

	public FABViewTest(Activity activity, View view) {
		this.activity = activity;
		fabContainer = view;
		fabMenu = view.findViewById(R.id.fabMenu);
		progress = view.findViewById(R.id.fabProgress);
		for (int[] item : items) {
			final int appLinkIndex = item[1];
			view.findViewById(item[0]).setOnClickListener(v -> openService(appLinkIndex));
		}
		setFabButtons();
	}

	private void openService(int appLinkIndex) {
		closeMenu();
		// The progress stays visible until hideProgress is called.
		progress.setVisibility(View.VISIBLE);
		// The page waits in Data.deepLinkIndex for the home screen to read, because the broadcast
		// carries only the flag.
		Data.deepLinkIndex = appLinkIndex;
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(HOME_BROADCAST)
				.putExtra("flag", FLAG_OPEN_PENDING_DEEP_LINK));
	}

	/** Shows the item of each service the signed-in user has, and hides the others. */
	public void setFabButtons() {
		UserData user = Data.userData;
		// The flags are listed in the order of items, so a new item needs its flag at the same
		// index. With no user, every flag is 0 and all items hide.
		int[] enabled = user == null ? new int[items.length] : new int[]{user.getMealsEnabled(), user.getDeliveryEnabled(),
				user.getGroceryEnabled(), user.getMenusEnabled(), user.getPayEnabled(), user.getFeedEnabled(), user.getProsEnabled()};
		for (int i = 0; i < items.length; i++) {
			// An item shows only when its flag is exactly 1.
			fabContainer.findViewById(items[i][0]).setVisibility(enabled[i] == 1 ? View.VISIBLE : View.GONE);
		}
	}

	public void setFabVisibility(int visibility) {
		fabMenu.setVisibility(visibility);
	}

	public void setExpanded(boolean expanded) {
		if (expanded) {
			// Set directly, with no animation, unlike closeMenu.
			fabMenu.open(false);
		} else {
			fabMenu.close(false, false);
		}
	}

	public void closeMenu() {
		fabMenu.close(true, false);
	}

	public void hideProgress() {
		progress.setVisibility(View.GONE);
	}

	/** Grows the menu button in from nothing. */
	public void animateIn() {
		// The button starts at scale 0 and grows to full size over 300 ms.
		fabMenu.setScaleX(0f);
		fabMenu.setScaleY(0f);
		fabMenu.animate().scaleX(1f).scaleY(1f).setDuration(300);
	}

	/** The menu's distance from the bottom, in pixels of the 1134-high design screen. */
	public void setFabBottomMargin(float margin) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fabMenu.getLayoutParams();
		// Scaled to this screen, e.g. a margin of 100 at minRatio 0.5 gives 50 px.
		params.bottomMargin = (int) (margin * ASSL.minRatio());
		fabMenu.setLayoutParams(params);
	}

	public void setBottomPadding(int padding) {
		// Only the bottom padding changes.
		fabContainer.setPadding(fabContainer.getPaddingLeft(), fabContainer.getPaddingTop(), fabContainer.getPaddingRight(), padding);
	}
}
