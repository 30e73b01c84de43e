package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.utils.Fonts;
import production.movex.customer.R;

/**
 * The rider's coupons and promotions, one row each, the one applied marked; a tap asks the callback
 * to apply the coupon, and closes the dialog when it did. A tap outside the card closes it.
 */
public class PromoCouponDialog {

	private final Activity activity;
	private final Callback callback;

	public interface Callback {
		/** The coupon applied now; none (an id of 0 or less) or null when there is none. */
		PromoCoupon getAppliedPromoCoupon();

		/** Applies the coupon at this position of the list shown; false when it does not apply. */
		boolean applyCoupon(int position);

		/** Applies a promo code the rider typed (the delivery checkout asks the server with it). */
		default void applyCouponCode(String couponCode) {
		}

		/** The list of coupons was closed. */
		default void onDialogDismissed() {
		}
	}

	public PromoCouponDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void show(ArrayList<PromoCoupon> promoCoupons) {
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_promo_coupons);
		dialog.findViewById(R.id.relative).setOnClickListener(v -> dialog.dismiss());
		// This runs on every close, including one after a coupon was applied.
		dialog.setOnDismissListener(d -> callback.onDialogDismissed());
		((TextView) dialog.findViewById(R.id.textViewTitle)).setTypeface(Fonts.medium(activity));
		TextView textViewNoCoupons = dialog.findViewById(R.id.textViewNoCoupons);
		// An empty list shows the "no coupons" text instead of rows.
		textViewNoCoupons.setVisibility(promoCoupons.isEmpty() ? View.VISIBLE : View.GONE);
		LinearLayout linearLayoutCoupons = dialog.findViewById(R.id.linearLayoutCoupons);
		// This is read once, so the marked row does not change while the dialog is open.
		PromoCoupon applied = callback.getAppliedPromoCoupon();
		for (int i = 0; i < promoCoupons.size(); i++) {
			// The index in promoCoupons is what applyCoupon expects as its position.
			int position = i;
			TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.list_item_option, linearLayoutCoupons, false);
			row.setTypeface(Fonts.regular(activity));
			row.setText(promoCoupons.get(i).getTitle());
			// An applied coupon with an id of 0 or less counts as none, so no row is marked.
			boolean isApplied = applied != null && applied.getId() > 0 && promoCoupons.get(i).matches(applied);
			row.setBackgroundResource(isApplied ? R.color.selected_item_background : R.color.transparent);
			row.setOnClickListener(v -> {
				// When the coupon does not apply, the dialog stays open so the rider can pick
				// another.
				if (callback.applyCoupon(position)) {
					dialog.dismiss();
				}
			});
			linearLayoutCoupons.addView(row);
		}
		dialog.show();
	}
}
