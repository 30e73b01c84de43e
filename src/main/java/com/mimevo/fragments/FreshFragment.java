/*
 * Lists a store's items for the FreshActivity that holds it and keeps their rows in step with the
 * activity's cart. The items are fetched when the view is created. They are fetched again when the
 * screen comes to the front after the activity flagged the cart as refreshed or changed at
 * checkout; otherwise the rows are only redrawn. Each plus or minus hands the item to the
 * activity, which keeps or drops it by its selected quantity and saves the cart.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.SubItem;

import java.util.ArrayList;

import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A store's items (fresh, meals, grocery), as the server lists them for the rider's position:
 * plus and minus put them in the cart, the cart bar leads to the checkout. The items are fetched
 * again when the cart was emptied or changed by the checkout.
 */
public class FreshFragment extends Fragment implements FreshCartItemsAdapter.Callback {

	private FreshActivity activity;
	/**
	 * Refilled in place on each fetch rather than replaced, so the adapter built in onCreateView
	 * is the one to notify.
	 */
	private final ArrayList<SubItem> subItems = new ArrayList<>();
	private FreshCartItemsAdapter adapter;
	private TextView textViewEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_items, container, false);
		activity = (FreshActivity) getActivity();
		adapter = new FreshCartItemsAdapter(activity, subItems, false, this, null,
				getString(R.string.currency_code), null);
		((ListView) rootView.findViewById(R.id.listViewItems)).setAdapter(adapter);
		textViewEmpty = rootView.findViewById(R.id.textViewEmpty);
		getAllProducts();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) { // under the checkout, its bar stays
			activity.setupToolbarForFragment(this);
			refreshIfCartChanged();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			activity.setupToolbarForFragment(this);
			refreshIfCartChanged();
		}
	}

	private void refreshIfCartChanged() {
		// Both flags are cleared before the fetch, so a second resume while the call runs does not
		// start another.
		if (activity.isRefreshCart() || activity.isCartChangedAtCheckout()) {
			activity.setRefreshCart(false);
			activity.setCartChangedAtCheckout(false);
			getAllProducts();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void getAllProducts() {
		DialogPopup.showLoadingDialog(activity, getString(R.string.loading));
		RestClient.getFreshApiService().getAllProducts(activity.getServiceParams(), new Callback<ProductsResponse>() {
			@Override
			public void success(ProductsResponse productsResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				// This comes first because the activity moves the cart's quantities onto these new
				// item objects by item id, so the rows built below show them.
				activity.setProductsResponse(productsResponse);
				subItems.clear();
				// Categories are flattened into one list in the server's order, and their headings
				// are not kept.
				for (Category category : productsResponse.getCategories()) {
					subItems.addAll(category.getSubItems());
				}
				textViewEmpty.setVisibility(subItems.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
				activity.setupToolbarForFragment(FreshFragment.this);
			}

			@Override
			public void failure(RetrofitError error) {
				// offerRetry dismisses the loading dialog, and the rider may fetch again or leave
				// the screen.
				activity.offerRetry(() -> getAllProducts());
			}
		});
	}

	@Override
	public void onCartItemIncreased(int position, SubItem subItem) {
		activity.addCartItem(subItem);
	}

	@Override
	public void onCartItemDecreased(int position, SubItem subItem) {
		// This is the same call as for plus, because addCartItem keeps the item while its selected
		// quantity is above 0 and drops it at 0.
		activity.addCartItem(subItem);
	}

	@Override
	public boolean validateCartItem(int position, SubItem subItem) {
		// Minus is allowed only while the item's selected quantity is above 0.
		return activity.canRemoveSubItem(position, subItem);
	}

	@Override
	public void onCartItemClicked(int position, SubItem subItem) {
		// a store's item has no page of its own: plus and minus are all its row offers
	}
}
