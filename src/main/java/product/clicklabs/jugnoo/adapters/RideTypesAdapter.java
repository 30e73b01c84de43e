/*
 * Which service is chosen is kept only in the ServiceType items' own selected flags, in the list
 * the caller hands in, not as a position in the adapter. Binding reads those flags to colour each
 * row, and a click rewrites them, redraws every row, scrolls and then calls back.
 */
package product.clicklabs.jugnoo.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import production.movex.customer.R;

/**
 * The services offered at the pickup (rides now, rentals, outstation...), in a row: the chosen one
 * stands out; tapping another chooses it alone, brings it into view and tells the callback.
 */
public class RideTypesAdapter extends RecyclerView.Adapter<RideTypesAdapter.ViewHolder> {

	private ArrayList<ServiceType> serviceTypes;
	private final RecyclerView recyclerView;
	private final Typeface typeface;
	private final OnSelectedCallback callback;

	public RideTypesAdapter(ArrayList<ServiceType> serviceTypes, RecyclerView recyclerView, Typeface typeface, OnSelectedCallback callback) {
		this.serviceTypes = serviceTypes;
		this.recyclerView = recyclerView;
		this.typeface = typeface;
		this.callback = callback;
	}

	/**
	 * The caller's list is kept as given, so the flags the caller reads are the ones the clicks
	 * change.
	 */
	public void setList(ArrayList<ServiceType> serviceTypes) {
		this.serviceTypes = serviceTypes;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return serviceTypes.size();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The layout's root must be a TextView for this cast to hold.
		TextView row = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ride_type, parent, false);
		row.setTypeface(typeface);
		return new ViewHolder(row);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		ServiceType serviceType = serviceTypes.get(position);
		TextView row = (TextView) holder.itemView;
		row.setText(serviceType.getName());
		row.setTextColor(ContextCompat.getColor(row.getContext(), serviceType.isSelected() ? R.color.selected_item_text : R.color.item_text));
		row.setBackgroundResource(serviceType.isSelected() ? R.color.selected_item_background : R.color.transparent);
		row.setOnClickListener(v -> {
			// The position is read when the tap comes, not at bind time, since the holder may have
			// been bound again since then.
			int chosenPosition = holder.getAdapterPosition();
			// Tapping the chosen row again does nothing: no redraw, no scroll and no callback.
			if (serviceType.isSelected()) {
				return;
			}
			for (ServiceType other : serviceTypes) {
				// Comparing by identity leaves just the tapped item selected; with B chosen among
				// A, B and C, tapping C leaves A false, B false, C true.
				other.setSelected(other == serviceType);
			}
			notifyDataSetChanged();
			recyclerView.smoothScrollToPosition(chosenPosition);
			// The flags are already set here, so the callback sees the new choice.
			callback.onServiceTypeSelected(serviceType);
		});
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ViewHolder(TextView itemView) {
			super(itemView);
		}
	}

	/** Told when the rider chooses another service. */
	public interface OnSelectedCallback {
		void onServiceTypeSelected(ServiceType selected);
	}
}
