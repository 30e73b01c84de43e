package product.clicklabs.jugnoo.rentals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.utils.Fonts;
import production.movex.customer.R;

/**
 * The stations a rented bike may be left at, by name and address; a tap hands the station to the
 * handler as the drop place.
 */
public class RentalStationAdapter extends RecyclerView.Adapter<RentalStationAdapter.ViewHolder> {

	private final RentalStationAdapterOnClickHandler handler;
	/**
	 * The caller's list is kept, not copied. A change to it needs a notify call on this adapter.
	 */
	private final List<Region.Stations> stations;

	public RentalStationAdapter(RentalStationAdapterOnClickHandler handler, List<Region.Stations> stations) {
		this.handler = handler;
		this.stations = stations;
	}

	@Override
	public int getItemCount() {
		return stations.size();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rental_station, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		Region.Stations station = stations.get(position);
		holder.tvStationName.setText(station.getName());
		holder.tvStationAddress.setText(station.getAddress());
		// The listener captures this row's station, and rebinding a recycled row replaces it.
		holder.itemView.setOnClickListener(v -> handler.onStationClick(station.toSearchResult()));
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		final TextView tvStationName, tvStationAddress;

		ViewHolder(View itemView) {
			super(itemView);
			tvStationName = itemView.findViewById(R.id.tvStationName);
			tvStationAddress = itemView.findViewById(R.id.tvStationAddress);
			// The fonts are set once per holder, not on every bind.
			tvStationName.setTypeface(Fonts.medium(itemView.getContext()));
			tvStationAddress.setTypeface(Fonts.regular(itemView.getContext()));
		}
	}

	/** The host of the station list: it takes the station chosen. */
	public interface RentalStationAdapterOnClickHandler {
		/** The rider chose this station to leave the bike at. */
		void onStationClick(SearchResult searchResult);

		/** Not told by this list; HomeActivity implements it and does nothing with it. */
		void onRentalStationClick(int status);
	}
}
