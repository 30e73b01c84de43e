/*
 * Lists delivery vehicles in a RecyclerView with one marked by its index; a tap moves the index,
 * redraws every row and tells the listener which vehicle and position were chosen. updateList
 * swaps the list but keeps the index, so the mark stays on the same position in the new list.
 */
package com.mimevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.retrofit.model.UserCheckoutResponse;

import java.util.List;

import production.movex.customer.R;

/** The vehicles that can deliver a vendor's order; the chosen one is marked. */
public class VehicleTypeAdapterMenus extends RecyclerView.Adapter<VehicleTypeAdapterMenus.ViewHolder> {

	private final Activity activity;
	private List<UserCheckoutResponse.VehiclesList> vehicles;
	/**
	 * Position of the marked row; it is set from the constructor and on each tap, and is not
	 * checked against the list's size.
	 */
	private int selectedIndex;
	private final OnItemSelectedListener listener;

	public VehicleTypeAdapterMenus(Activity activity, List<UserCheckoutResponse.VehiclesList> vehicles, int selectedIndex,
								   OnItemSelectedListener listener) {
		this.activity = activity;
		this.vehicles = vehicles;
		this.selectedIndex = selectedIndex;
		this.listener = listener;
	}

	public void updateList(List<UserCheckoutResponse.VehiclesList> vehicles) {
		this.vehicles = vehicles;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_delivery_vehicle, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		UserCheckoutResponse.VehiclesList vehicle = vehicles.get(position);
		holder.name.setText(vehicle.getName());
		holder.itemView.setSelected(position == selectedIndex);
		holder.itemView.setOnClickListener(v -> {
			// Read from the holder when tapped rather than from the bound position, since the row
			// may have moved since it was bound.
			selectedIndex = holder.getAdapterPosition();
			// Every row is redrawn, so the old mark clears as the new one shows.
			notifyDataSetChanged();
			listener.onItemSelected(vehicles.get(selectedIndex), selectedIndex);
		});
	}

	@Override
	public int getItemCount() {
		return vehicles.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView name;

		ViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.textViewVehicleName);
		}
	}

	public interface OnItemSelectedListener {
		void onItemSelected(UserCheckoutResponse.VehiclesList vehicle, int position);
	}
}
