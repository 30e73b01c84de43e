/*
 * Builds one tab per Region with its name and, when the adapter was made with showFare and the
 * region has a FareStructure, its fixed fare formatted with that fare's currency. In every other
 * case the fare view is hidden. Fonts are set once per inflated row in the ViewHolder, and setList
 * swaps the list and rebinds every tab.
 */
package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * The vehicle types offered at the pickup, as tabs on the ride-confirm screen: each one's name and,
 * when asked, the fare a ride in it starts at (none for a region without fares).
 */
public class VehiclesTabAdapter extends RecyclerView.Adapter<VehiclesTabAdapter.ViewHolder> {

	private final Activity activity;
	private ArrayList<Region> regions;
	/**
	 * Fixed for the adapter's life; setList changes only the regions.
	 */
	private final boolean showFare;

	public VehiclesTabAdapter(Activity activity, ArrayList<Region> regions, boolean showFare) {
		this.activity = activity;
		this.regions = regions;
		this.showFare = showFare;
	}

	public void setList(ArrayList<Region> regions) {
		this.regions = regions;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return regions.size();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_vehicle_tab, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		Region region = regions.get(position);
		FareStructure fare = region.getFareStructure();
		holder.tvVehicleName.setText(region.getRegionName());
		// Both branches set visibility because holders are recycled. For example, a tab that
		// showed a fare and is rebound to a region whose getFareStructure returns null must hide
		// its fare view again.
		if (showFare && fare != null) {
			holder.tvVehicleFare.setVisibility(View.VISIBLE);
			holder.tvVehicleFare.setText(Utils.formatCurrencyAmount(fare.getCurrency(), fare.getFixedFare()));
		} else {
			holder.tvVehicleFare.setVisibility(View.GONE);
		}
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		final TextView tvVehicleName, tvVehicleFare;

		ViewHolder(View itemView) {
			super(itemView);
			tvVehicleName = itemView.findViewById(R.id.tvVehicleName);
			tvVehicleFare = itemView.findViewById(R.id.tvVehicleFare);
			// Typefaces are set once when the row is inflated, as they do not change from one bind
			// to the next.
			tvVehicleName.setTypeface(Fonts.medium(itemView.getContext()));
			tvVehicleFare.setTypeface(Fonts.regular(itemView.getContext()));
		}
	}
}
