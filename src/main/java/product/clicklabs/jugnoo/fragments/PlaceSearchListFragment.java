package product.clicklabs.jugnoo.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * The home screen's place search, laid over the part of the screen that opened it: the field the
 * rider types in and the places found ({@link SearchListAdapter}). The hosting activity is the
 * list's {@link SearchListAdapter.SearchListActionsHandler} and takes the place chosen.
 * Arguments: "search_field_text", "search_field_hint" and "search_mode" (a {@link PlaceSearchMode}
 * ordinal).
 */
public class PlaceSearchListFragment extends Fragment {

	/** What the place searched for becomes. */
	public enum PlaceSearchMode {
		/**
		 * These ordinals are what the "search_mode" argument holds.
		 */
		PICKUP(0), DROP(1);

		private final int ordinal;

		PlaceSearchMode(int ordinal) {
			this.ordinal = ordinal;
		}

		public int getOrdinal() {
			return ordinal;
		}
	}

	private ProgressWheel progressWheel;
	private EditText editTextSearch;

	/**
	 * The args must hold the keys listed on the class; requireArguments in onCreateView throws if
	 * none were set.
	 */
	public static PlaceSearchListFragment newInstance(Bundle args) {
		PlaceSearchListFragment fragment = new PlaceSearchListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_place_search_list, container, false);
		Bundle args = requireArguments();
		// every mode other than DROP is a pickup search
		PlaceSearchMode searchMode = args.getInt("search_mode") == PlaceSearchMode.DROP.getOrdinal()
				? PlaceSearchMode.DROP : PlaceSearchMode.PICKUP;
		progressWheel = rootView.findViewById(R.id.progressWheelSearch);
		// Starts hidden. The same wheel goes to the adapter and, through getProgressWheel, to the
		// home screen.
		progressWheel.setVisibility(View.GONE);
		editTextSearch = rootView.findViewById(R.id.editTextSearch);
		editTextSearch.setTypeface(Fonts.regular(requireContext()));
		editTextSearch.setHint(args.getString("search_field_hint"));
		editTextSearch.setText(args.getString("search_field_text"));

		// The cast throws ClassCastException if the host activity is not a
		// SearchListActionsHandler.
		SearchListAdapter adapter = new SearchListAdapter(requireContext(), searchMode, progressWheel,
				(SearchListAdapter.SearchListActionsHandler) requireActivity());
		RecyclerView recyclerViewSearchList = rootView.findViewById(R.id.recyclerViewSearchList);
		recyclerViewSearchList.setLayoutManager(new LinearLayoutManager(requireContext()));
		recyclerViewSearchList.setAdapter(adapter);
		// The starting text is searched once here. The watcher is added after setText, so that
		// text does not trigger a second search.
		adapter.setSearchText(editTextSearch.getText().toString());
		editTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, clearing the field included, searches again.
				adapter.setSearchText(s.toString());
			}
		});
		editTextSearch.requestFocus();
		return rootView;
	}

	/** The wheel that turns while the list looks places up; the home screen turns it while it sets a drop. */
	public ProgressWheel getProgressWheel() {
		return progressWheel;
	}

	@Override
	public void onDestroyView() {
		// The keyboard is hidden before super tears the view down, while editTextSearch is still
		// attached.
		Utils.hideSoftKeyboard(requireActivity(), editTextSearch);
		super.onDestroyView();
	}
}
