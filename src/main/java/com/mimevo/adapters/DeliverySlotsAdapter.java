package com.mimevo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.Slot;

import java.util.ArrayList;

import production.movex.customer.R;

/**
 * The delivery slots of the coming days, in a row: the day and the times of each, the selected
 * one (the activity's) marked; a slot no longer active cannot be chosen.
 */
public class DeliverySlotsAdapter extends RecyclerView.Adapter<DeliverySlotsAdapter.ViewHolder> {

	private final FreshActivity activity;
	private final ArrayList<Slot> slots;
	private final Callback callback;

	public DeliverySlotsAdapter(FreshActivity activity, ArrayList<Slot> slots, Callback callback) {
		this.activity = activity;
		this.slots = slots;
		this.callback = callback;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_delivery_slot, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		final Slot slot = slots.get(position);
		holder.day.setText(slot.getDayName());
		holder.time.setText(slot.getSlotTime());
		// The selection is read back from the activity on each bind, so the mark follows whatever
		// the callback stored there; matching uses Slot.equals.
		holder.itemView.setSelected(slot.equals(activity.getSelectedSlot()));
		// A slot whose active flag is not exactly 1 is disabled. A disabled view gets no clicks,
		// so the callback only hears of active slots.
		holder.itemView.setEnabled(slot.getIsActiveSlot() == 1);
		holder.itemView.setOnClickListener(v -> {
			// The position is read at click time because the bound one may be stale. All rows are
			// redrawn so the old mark clears.
			callback.onDeliverySlotSelected(holder.getAdapterPosition(), slot);
			notifyDataSetChanged();
		});
	}

	@Override
	public int getItemCount() {
		return slots.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView day, time;

		ViewHolder(View itemView) {
			super(itemView);
			day = itemView.findViewById(R.id.textViewSlotDay);
			time = itemView.findViewById(R.id.textViewSlotTime);
		}
	}

	public interface Callback {
		/** The rider tapped an active slot (its position in the list). */
		void onDeliverySlotSelected(int position, Slot slot);
	}
}
