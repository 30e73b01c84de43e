/*
 * Lists coupons in rows inflated from the caller's layout and marks the applied one by asking the
 * callback on every bind, so the adapter keeps no selection of its own. A row tap passes the
 * callback either the row's adapter position or -1 when that row is already applied, then rebinds
 * all rows so each radio reflects the callback's new answer. setList swaps in a new list and asks
 * the given RecyclerView to lay out again.
 */
package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import production.movex.customer.R;

/**
 * The offers the rider can apply, as rows of the given layout: the one applied (the callback's)
 * is marked; tapping a row applies it, tapping the applied one again takes it off.
 */
public class PromoCouponsRecyclerAdapter extends RecyclerView.Adapter<PromoCouponsRecyclerAdapter.ViewHolder> {

	private final Activity activity;
	private final int rowLayout;
	/**
	 * Not final: setList replaces it, and it may be null until then.
	 */
	private ArrayList<PromoCoupon> promoCoupons;
	private final PromoCouponDialog.Callback callback;
	private final RecyclerView recyclerView;

	public PromoCouponsRecyclerAdapter(Activity activity, int rowLayout, ArrayList<PromoCoupon> promoCoupons,
									   PromoCouponDialog.Callback callback, RecyclerView recyclerView) {
		this.activity = activity;
		this.rowLayout = rowLayout;
		this.promoCoupons = promoCoupons;
		this.callback = callback;
		this.recyclerView = recyclerView;
	}

	public void setList(ArrayList<PromoCoupon> promoCoupons) {
		this.promoCoupons = promoCoupons;
		notifyDataSetChanged();
		// Asks the passed RecyclerView to be measured and laid out again for the new set of rows.
		recyclerView.requestLayout();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The caller's row layout must hold the two ids the ViewHolder looks up,
		// textViewCouponTitle and imageViewCouponRadio.
		return new ViewHolder(LayoutInflater.from(activity).inflate(rowLayout, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		final PromoCoupon promoCoupon = promoCoupons.get(position);
		// PromoCoupon.matches compares this row's coupon with the one the callback says is
		// applied.
		final boolean applied = promoCoupon.matches(callback.getAppliedPromoCoupon());
		holder.title.setText(promoCoupon.getTitle());
		holder.radio.setImageResource(applied ? R.drawable.ic_radio_button_selected : R.drawable.ic_radio_button_normal);
		holder.itemView.setOnClickListener(v -> {
			// an index outside the list applies the "no offer" choice
			callback.applyCoupon(applied ? -1 : holder.getAdapterPosition());
			// Rebinds every row, since the tap also changes the radio of the row that was applied
			// before.
			notifyDataSetChanged();
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows, so onBindViewHolder is never called with it.
		return promoCoupons == null ? 0 : promoCoupons.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView title;
		final ImageView radio;

		ViewHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.textViewCouponTitle);
			radio = itemView.findViewById(R.id.imageViewCouponRadio);
		}
	}
}
