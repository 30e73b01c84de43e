package product.clicklabs.jugnoo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.mimevo.datastructure.GoogleGeocodeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.apis.AutoCompleteResult;
import product.clicklabs.jugnoo.apis.GoogleJungleCaching;
import product.clicklabs.jugnoo.apis.PlaceDetailCallback;
import product.clicklabs.jugnoo.apis.PlacesCallback;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment.PlaceSearchMode;
import product.clicklabs.jugnoo.retrofit.model.PlaceDetailsResponse;
import product.clicklabs.jugnoo.room.apis.DBCoroutine;
import product.clicklabs.jugnoo.room.model.SearchLocation;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * The places of a place search. With no text typed: home and work (a row to save each one not
 * saved yet), the rider's other saved places and their recent pickups or drops; as the rider types:
 * the places the maps service suggests near them (GoogleJungleCaching, with the server's cache). A
 * place tapped is looked up for its position when it has none and handed to the handler.
 */
public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

	/** How far round the rider, in metres, the suggestions are looked for first. */
	private static final String SEARCH_RADIUS = "50000";
	/**
	 * Matched case-insensitively against the saved places' names.
	 */
	private static final String[] SAVED_PLACE_NAMES = {"home", "work"};

	private final Context context;
	private final PlaceSearchMode searchMode;
	private final ProgressWheel progressWheel;
	private final SearchListActionsHandler handler;
	/** Ties the suggestions and the place looked up into one search for the maps service. */
	private final String sessionToken = UUID.randomUUID().toString();
	private final List<SearchResult> searchResults = new ArrayList<>();
	/** The first rows: home or work not saved yet, to save. */
	private int addPlaceRows;
	private String searchText = "";

	public SearchListAdapter(Context context, PlaceSearchMode searchMode, ProgressWheel progressWheel,
							 SearchListActionsHandler handler) {
		this.context = context;
		this.searchMode = searchMode;
		this.progressWheel = progressWheel;
		this.handler = handler;
	}

	/** Lists the places for the text typed; an answer for older text is dropped. */
	public void setSearchText(String text) {
		// Trimmed, so text of spaces alone lists the saved places.
		searchText = text.trim();
		if (searchText.isEmpty()) {
			progressWheel.setVisibility(View.GONE);
			// The saved places are shown at once without recent ones, then again with them once
			// the database answers.
			showSavedPlaces(new ArrayList<>());
			DBCoroutine.INSTANCE.getSearchLocations(searchMode.getOrdinal(), searchLocations -> {
				// The rider may have typed since the database was asked; then the suggestions win.
				if (searchText.isEmpty()) {
					showSavedPlaces(searchLocations);
				}
			});
			return;
		}
		// Kept to compare with the text when the answer comes back.
		final String input = searchText;
		handler.onSearchPre();
		progressWheel.setVisibility(View.VISIBLE);
		GoogleJungleCaching.INSTANCE.getAutoCompletePredictions(input, sessionToken, "",
				Data.latitude + "," + Data.longitude, SEARCH_RADIUS, new PlacesCallback() {
					@Override
					public void onSuccess(List<AutoCompleteResult> autoCompleteResults) {
						// An answer for text that has since changed is dropped, so a slow answer
						// never replaces a newer list.
						if (input.equals(searchText)) {
							showSuggestions(autoCompleteResults);
						}
					}

					@Override
					public void onFailure() {
						if (input.equals(searchText)) {
							// A failure empties the list and still ends the search with
							// onSearchPost.
							showSuggestions(null);
						}
					}
				});
	}

	/**
	 * Rows in order: home or work still to save, the saved places, then the recent ones from the
	 * database.
	 */
	private void showSavedPlaces(List<SearchLocation> searchLocations) {
		searchResults.clear();
		List<SearchResult> savedPlaces = Data.userData.getSearchResults();
		for (String name : SAVED_PLACE_NAMES) {
			boolean saved = false;
			for (SearchResult savedPlace : savedPlaces) {
				// Any saved place named home or work, in any case, counts as saved.
				saved |= name.equalsIgnoreCase(savedPlace.getName());
			}
			if (!saved) {
				// No address, place id or position: this row opens the saving of the place, never
				// a lookup.
				searchResults.add(new SearchResult(name, "", "", 0, 0));
			}
		}
		// Counted before the saved places are added: only these first rows are ones to save.
		addPlaceRows = searchResults.size();
		searchResults.addAll(savedPlaces);
		for (SearchLocation location : searchLocations) {
			searchResults.add(new SearchResult(location.name, location.address, "", location.latitude, location.longitude));
		}
		notifyDataSetChanged();
	}

	/** An autocomplete result is named by its description up to the first comma. */
	private void showSuggestions(List<AutoCompleteResult> autoCompleteResults) {
		progressWheel.setVisibility(View.GONE);
		searchResults.clear();
		// No row of a suggestion list is one to save.
		addPlaceRows = 0;
		if (autoCompleteResults != null) {
			for (AutoCompleteResult result : autoCompleteResults) {
				String description = result.getDescription();
				// Named up to the first comma, e.g. "A, B, C" gives "A"; with no comma the whole
				// description. With no position, a tap looks the place up.
				searchResults.add(new SearchResult(description.split(",")[0], description, result.getPlaceId(), 0, 0));
			}
		}
		notifyDataSetChanged();
		handler.onSearchPost();
	}

	private void onPlaceClick(SearchResult searchResult) {
		// The handler always hears of the tap, and of a search starting, before the place is
		// chosen or looked up.
		handler.onPlaceClicked(searchResult);
		handler.onPlaceSearchPre();
		// A position of 0 in both latitude and longitude means none is known; a place at exactly
		// 0,0 is looked up too.
		if (Utils.compareDouble(searchResult.getLatitude(), 0) != 0 || Utils.compareDouble(searchResult.getLongitude(), 0) != 0) {
			handler.onPlaceSelected(searchResult, searchMode);
			return;
		}
		progressWheel.setVisibility(View.VISIBLE);
		GoogleJungleCaching.INSTANCE.getPlaceById(searchResult.getPlaceId(), searchResult.getAddress(),
				new LatLng(Data.latitude, Data.longitude), sessionToken, new PlaceDetailCallback() {
					@Override
					public void onSuccess(@NonNull PlaceDetailsResponse placeDetailsResponse) {
						progressWheel.setVisibility(View.GONE);
						// A lookup with no result counts as an error, as a failed call does.
						if (placeDetailsResponse.getResults() == null || placeDetailsResponse.getResults().isEmpty()) {
							handler.onPlaceSearchError();
							return;
						}
						GoogleGeocodeResponse.Result place = placeDetailsResponse.getResults().get(0);
						LatLng latLng = place.getLatLng();
						// The tapped row's name is kept; the address is the one found, and only
						// the first result is used.
						handler.onPlaceSelected(new SearchResult(searchResult.getName(), place.getFormattedAddress(),
								searchResult.getPlaceId(), latLng.latitude, latLng.longitude), searchMode);
					}

					@Override
					public void onFailure() {
						progressWheel.setVisibility(View.GONE);
						handler.onPlaceSearchError();
					}
				});
	}

	@Override
	public int getItemCount() {
		return searchResults.size();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_result, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		SearchResult searchResult = searchResults.get(position);
		// Fixed at bind; every bind after a list change computes it again.
		boolean addPlace = position < addPlaceRows;
		holder.textViewSearchName.setText(searchResult.getDisplayName(context));
		holder.textViewSearchAddress.setText(addPlace ? context.getString(R.string.tap_to_save_place) : searchResult.getAddress());
		holder.itemView.setOnClickListener(v -> {
			if (addPlace) {
				handler.onSearchResultClick(searchResult, searchResult.getPlaceRequestCode());
			} else {
				onPlaceClick(searchResult);
			}
		});
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		final TextView textViewSearchName, textViewSearchAddress;

		ViewHolder(View itemView) {
			super(itemView);
			textViewSearchName = itemView.findViewById(R.id.textViewSearchName);
			textViewSearchAddress = itemView.findViewById(R.id.textViewSearchAddress);
			textViewSearchName.setTypeface(Fonts.medium(itemView.getContext()));
			textViewSearchAddress.setTypeface(Fonts.regular(itemView.getContext()));
		}
	}

	/** The host of a place search: it hears the search and takes the place chosen. */
	public interface SearchListActionsHandler {
		/** Suggestions are being looked up for the text typed. */
		void onSearchPre();

		/** The suggestions are listed. */
		void onSearchPost();

		/** The rider tapped a place; its position may still have to be looked up. */
		void onPlaceClicked(SearchResult searchResult);

		/** The position of the place tapped is being found. */
		void onPlaceSearchPre();

		/** The place tapped, with its position, becomes the pickup or drop of the search mode. */
		void onPlaceSelected(SearchResult searchResult, PlaceSearchMode mode);

		/** The place tapped could not be looked up. */
		void onPlaceSearchError();

		/** The rider asked to save home or work; supportFor is the add-place screen's request code for it. */
		void onSearchResultClick(SearchResult searchResult, int supportFor);
	}
}
