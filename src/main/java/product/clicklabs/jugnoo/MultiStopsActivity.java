/*
 * Keeps a list of addresses in step with Data.autoData's stops. Every change goes to that shared
 * list first, then refreshStops rebuilds the addresses from it and tells the adapter. Places come
 * from a PlaceSearchListFragment in drop mode, which reports to this activity as its
 * SearchListActionsHandler.
 */
package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import product.clicklabs.jugnoo.adapters.AdapterHelper;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * The stops of the ride on the way to its drop (Data.autoData's list): a place found with the place
 * search is added as the last stop, a stop tapped is removed unless the ride has reached it. Once
 * the stops have changed the screen comes back with RESULT_OK (request code 6), for the home screen
 * to send them with the ride.
 */
public class MultiStopsActivity extends AppCompatActivity implements SearchListAdapter.SearchListActionsHandler {

	/**
	 * Holds the stops' addresses in the same order as the stops, so a list position is also the
	 * index into Data.autoData.getStops().
	 */
	private final ArrayList<String> stopAddresses = new ArrayList<>();
	private ArrayAdapter<String> stopsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_stops);
		findViewById(R.id.imageViewBack).setOnClickListener(view -> finish());
		ListView listViewStops = findViewById(R.id.listViewStops);
		stopsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, stopAddresses);
		listViewStops.setAdapter(stopsAdapter);
		listViewStops.setOnItemClickListener((parent, view, position, id) -> removeStop(position));
		refreshStops();
		// The fragment is added only on a fresh start; after a re-creation the fragment manager
		// restores it, and adding it again would put two in the frame.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putString("search_field_text", "");
			args.putString("search_field_hint", getString(R.string.add_a_stop));
			args.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frameLayoutSearch, PlaceSearchListFragment.newInstance(args))
					.commit();
		}
	}

	private void refreshStops() {
		stopAddresses.clear();
		for (AutoData.MultiDestData stop : Data.autoData.getStops()) {
			stopAddresses.add(stop.getAddress());
		}
		stopsAdapter.notifyDataSetChanged();
	}

	private void removeStop(int position) {
		// A status other than 0 marks a stop the ride has reached, and such a stop stays in the
		// list.
		if (Data.autoData.getStops().get(position).getStatus() != 0) {
			Utils.showToast(this, getString(R.string.stop_already_reached));
			return;
		}
		Data.autoData.getStops().remove(position);
		refreshStops();
		// The result is set on each change and never reset, so it is RESULT_OK after any addition
		// or removal, even if the list ends as it began.
		setResult(RESULT_OK);
	}

	@Override
	public void onPlaceSelected(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode mode) {
		Data.autoData.getStops().add(new AutoData.MultiDestData(searchResult.getLatLng(), searchResult.getAddress()));
		refreshStops();
		setResult(RESULT_OK);
	}

	@Override
	public void onPlaceSearchError() {
		Utils.showToast(this, getString(R.string.place_not_found));
	}

	/**
	 * The remaining search callbacks need nothing from this screen.
	 */
	@Override
	public void onSearchPre() {
	}

	@Override
	public void onSearchPost() {
	}

	@Override
	public void onPlaceClicked(SearchResult searchResult) {
	}

	@Override
	public void onPlaceSearchPre() {
	}

	@Override
	public void onSearchResultClick(SearchResult searchResult, int supportFor) {
		// Taps on search results are left to AdapterHelper, with this activity as the context.
		AdapterHelper.handleSearchResultClick(this, searchResult, supportFor);
	}
}
