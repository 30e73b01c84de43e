/*
 * Shows the vendors near the rider's position first, then, in the same list, the menu of the
 * vendor tapped. Both are fetched through the menus API with the activity's service params. The
 * list's adapter tells which one is showing: a SimpleAdapter of vendor names and addresses, or a
 * MenusCartItemsAdapter of the menu's items. Answers are stored on the FreshActivity, which also
 * works out the cart totals shown in its bar, and a failed call offers the rider to make it again.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.VendorMenuResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The vendors (menus, delivery) that deliver to the rider's position, as the server lists them;
 * a vendor tapped shows its menu's items, which plus and minus put in the cart, and the cart bar
 * leads to the checkout.
 */
public class MenusFragment extends Fragment implements MenusCartItemsAdapter.Callback {

	private FreshActivity activity;
	private ListView listView;
	private TextView textViewEmpty;
	/**
	 * The open menu's items, flattened and refilled on each menu fetch.
	 */
	private final ArrayList<Item> items = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_items, container, false);
		activity = (FreshActivity) getActivity();
		listView = rootView.findViewById(R.id.listViewItems);
		textViewEmpty = rootView.findViewById(R.id.textViewEmpty);
		fetchVendors();
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			activity.setupToolbarForFragment(this);
			// Only the menu's adapter is redrawn, because the vendor list has nothing that changes
			// with the cart.
			if (listView.getAdapter() instanceof MenusCartItemsAdapter) {
				((MenusCartItemsAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	private void fetchVendors() {
		DialogPopup.showLoadingDialog(activity, getString(R.string.loading));
		RestClient.getMenusApiService().fetchVendors(activity.getServiceParams(), new Callback<MenusResponse>() {
			@Override
			public void success(MenusResponse menusResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				activity.setMenusResponse(menusResponse);
				// There is one row per vendor in the answer's order, so a row's position is that
				// vendor's index in getVendors().
				ArrayList<Map<String, String>> rows = new ArrayList<>();
				for (MenusResponse.Vendor vendor : menusResponse.getVendors()) {
					HashMap<String, String> row = new HashMap<>();
					row.put("name", vendor.getName());
					row.put("address", vendor.getAddress());
					rows.add(row);
				}
				textViewEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				listView.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2,
						new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2}));
				// The position indexes the list of this answer, which the lambda holds, not
				// whatever the activity stores later.
				listView.setOnItemClickListener((parent, view, position, id) ->
						openVendor(menusResponse.getVendors().get(position)));
				activity.setupToolbarForFragment(MenusFragment.this);
			}

			@Override
			public void failure(RetrofitError error) {
				activity.offerRetry(() -> fetchVendors());
			}
		});
	}

	/** Shows the vendor's menu, fetched from the server. */
	public void openVendor(final MenusResponse.Vendor vendor) {
		activity.setVendor(vendor);
		HashMap<String, String> params = activity.getServiceParams();
		// getServiceParams builds a new map on each call, so the restaurant id goes with this call
		// only.
		params.put("restaurant_id", String.valueOf(vendor.getRestaurantId()));
		DialogPopup.showLoadingDialog(activity, getString(R.string.loading));
		RestClient.getMenusApiService().vendorMenu(params, new Callback<VendorMenuResponse>() {
			@Override
			public void success(VendorMenuResponse vendorMenuResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				// The activity takes the answer's restaurant info as the vendor when there is one,
				// so the title set below may show the server's name.
				activity.setVendorMenuResponse(vendorMenuResponse);
				items.clear();
				for (com.mimevo.retrofit.model.menus.Category category : vendorMenuResponse.getCategories()) {
					// A category with subcategories gives only their items, and its own item list
					// is read only when it has none.
					if (category.getSubcategories() != null) {
						for (com.mimevo.retrofit.model.menus.Subcategory subcategory : category.getSubcategories()) {
							items.addAll(subcategory.getItems());
						}
					} else if (category.getItems() != null) {
						items.addAll(category.getItems());
					}
				}
				textViewEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				// The listener is cleared so that tapping a menu row no longer opens a vendor by
				// that row's position.
				listView.setOnItemClickListener(null);
				listView.setAdapter(new MenusCartItemsAdapter(activity, items, false, MenusFragment.this,
						getString(R.string.currency_code), null));
				activity.setupToolbarForFragment(MenusFragment.this);
			}

			@Override
			public void failure(RetrofitError error) {
				// The retry fetches the same vendor's menu again.
				activity.offerRetry(() -> openVendor(vendor));
			}
		});
	}

	@Override
	public void onCartQuantityChanged(int position, int quantity) {
		// The position and quantity are not used, because the activity sums the whole menu's
		// selections again, giving 0 and 0 while no menu is held.
		Pair<Double, Integer> summary = activity.getMenusCartSummary();
		activity.updateCartTotals(summary.first, summary.second);
	}

	@Override
	public void onCartItemRemoved(int position, int quantity) {
		// A removal changes the totals just as a quantity change does.
		onCartQuantityChanged(position, quantity);
	}

	@Override
	public void clearSubscription() {
		// a menu lists no subscription: only the checkout's cart does
	}
}
