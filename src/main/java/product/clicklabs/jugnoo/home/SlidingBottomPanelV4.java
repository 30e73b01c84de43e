package product.clicklabs.jugnoo.home;

import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import product.clicklabs.jugnoo.home.fragments.RequestRideOptionsFragment;
import production.movex.customer.R;

/**
 * The home screen's bottom panel (layout_sliding_bottom_panel_v4, in activity_home): a sliding up
 * panel over the map holding the request-ride options (RequestRideOptionsFragment). Collapsed, it
 * shows their bar; its slide arrow, or a tap on the bar, expands it on the pager of vehicle types
 * and offers.
 */
public class SlidingBottomPanelV4 {

	private final DrawerLayout drawerLayout;
	private final SlidingUpPanelLayout slidingUpPanelLayout;
	private final ImageView slideArrow;
	private final RequestRideOptionsFragment requestRideOptionsFragment = new RequestRideOptionsFragment();

	public SlidingBottomPanelV4(HomeActivity activity, DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
		slidingUpPanelLayout = drawerLayout.findViewById(R.id.slidingLayout);
		slideArrow = drawerLayout.findViewById(R.id.imageViewSlideArrow);
		// Expanded goes to collapsed; any other state, collapsed or otherwise, goes to expanded.
		slideArrow.setOnClickListener(v -> slidingUpPanelLayout.setPanelState(
				slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED));
		slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
				// The offers bar over the map shows only while the panel is collapsed.
				if (newState == PanelState.COLLAPSED || newState == PanelState.EXPANDED) {
					// True for both settled states. States in between, such as dragging, leave the
					// bar as it is.
					activity.updateBottomPanel(true);
				}
			}
		});
		// Now, so that the options are there for HomeActivity as soon as the panel is.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameLayoutRequestRideOptions, requestRideOptionsFragment, RequestRideOptionsFragment.class.getSimpleName())
				.commitNow();
	}

	public RequestRideOptionsFragment getRequestRideOptionsFragment() {
		return requestRideOptionsFragment;
	}

	public SlidingUpPanelLayout getSlidingUpPanelLayout() {
		return slidingUpPanelLayout;
	}

	public ImageView getSlideArrow() {
		return slideArrow;
	}

	/** The options' pager: the vehicle types (0) and the offers (1). */
	public ViewPager getViewPager() {
		// Looked up in the drawer layout on each call rather than kept.
		return drawerLayout.findViewById(R.id.viewPagerRequestRideOptions);
	}

	/**
	 * A tap on the options bar: expands the panel on the page of what was tapped (the offers, else
	 * the vehicle types); a tap on the page already shown collapses it.
	 */
	public void slideOnClick(View view) {
		// Any view but linearLayoutOffers opens the vehicle types page.
		int page = view.getId() == R.id.linearLayoutOffers ? 1 : 0;
		// Say the panel is expanded on the offers. A tap on the offers collapses it, while a tap
		// on the vehicle types switches to page 0 and stays expanded.
		if (slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED && getViewPager().getCurrentItem() == page) {
			slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
		} else {
			// The page is set before expanding, so the panel opens on it.
			getViewPager().setCurrentItem(page);
			slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
		}
	}

	/** Shows the options again, after find_a_driver or the rider's data changed. */
	public void refreshPanel() {
		// Only the fragment's views are redrawn; the panel's state stays as it is.
		requestRideOptionsFragment.refreshViews();
	}
}
