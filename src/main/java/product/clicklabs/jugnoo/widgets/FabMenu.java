package product.clicklabs.jugnoo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import production.movex.customer.R;

/**
 * A floating button that opens a column of items above it (the views in its child fabItems) and
 * closes them again; the button itself is fabMenuButton.
 */
public class FabMenu extends LinearLayout {

	private static final int ANIMATION_MS = 200;

	private View items;
	private View menuButton;
	private boolean opened;

	public FabMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		items = findViewById(R.id.fabItems);
		menuButton = findViewById(R.id.fabMenuButton);
		// Both ids must be in the inflated layout, or this throws a NullPointerException. Clicks
		// always animate.
		menuButton.setOnClickListener(v -> toggle(true));
	}

	public boolean isOpened() {
		return opened;
	}

	public void open(boolean animate) {
		opened = true;
		// Shows the button again in case a close hid it.
		menuButton.setVisibility(VISIBLE);
		// Cancels a running fade-out first. Otherwise its end action would hide the items that are
		// being shown here.
		items.animate().cancel();
		items.setVisibility(VISIBLE);
		if (animate) {
			items.setAlpha(0f);
			items.animate().alpha(1f).setDuration(ANIMATION_MS);
		} else {
			items.setAlpha(1f);
		}
	}

	/** Closes the items; with hideMenuButton the button goes too. */
	public void close(boolean animate, boolean hideMenuButton) {
		opened = false;
		if (hideMenuButton) {
			menuButton.setVisibility(GONE);
		}
		// Stops a running fade-in, so the fade-out starts from the current alpha.
		items.animate().cancel();
		if (animate) {
			// The items stay visible and tappable until the fade ends, and only then are they
			// removed.
			items.animate().alpha(0f).setDuration(ANIMATION_MS).withEndAction(() -> items.setVisibility(GONE));
		} else {
			items.setVisibility(GONE);
		}
	}

	public void toggle(boolean animate) {
		if (opened) {
			// A toggle never hides the button; only a direct close with hideMenuButton does.
			close(animate, false);
		} else {
			open(animate);
		}
	}
}
