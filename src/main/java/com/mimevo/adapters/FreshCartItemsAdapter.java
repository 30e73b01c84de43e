package com.mimevo.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;

import java.util.ArrayList;

import product.clicklabs.jugnoo.utils.Utils;

/**
 * A store's items with their price, unit and quantity, which the rider changes with plus and
 * minus: the store's list, or the cart at the checkout (checkout).
 */
public class FreshCartItemsAdapter extends CartRowsAdapter<SubItem> {

	private final Callback callback;
	private final MenusCartItemsAdapter.Callback subscriptionCallback;

	public FreshCartItemsAdapter(Activity activity, ArrayList<SubItem> subItems, boolean checkout, Callback callback,
								 MenusCartItemsAdapter.Callback subscriptionCallback, String currencyCode, String currency) {
		super(activity, subItems, checkout, currencyCode, currency);
		this.callback = callback;
		this.subscriptionCallback = subscriptionCallback;
	}

	/** The items again, with the subscription added to the order (null for none). */
	public void setResults(ArrayList<SubItem> subItems, UserCheckoutResponse.SubscriptionInfo subscriptionInfo,
						   String currencyCode, String currency) {
		setRows(subItems, subscriptionInfo, currencyCode, currency);
	}

	@Override
	void bindItem(View row, final int position, final SubItem subItem, TextView name, TextView detail, TextView price,
				  TextView quantity, View minus, View plus) {
		name.setText(subItem.getSubItemName());
		detail.setText(subItem.getUnit());
		// Unit price times quantity, counted as one while none is chosen: a price of 40 shows 40
		// at quantity 0 or 1, and 120 at 3.
		price.setText(Utils.formatCurrencyAmount(subItem.getPrice() * Math.max(1, subItem.getSubItemQuantitySelected()),
				currencyCode, currency));
		quantity.setText(String.valueOf(subItem.getSubItemQuantitySelected()));
		plus.setOnClickListener(v -> {
			// The quantity is raised before the callback, so the callback sees the new one.
			subItem.setSubItemQuantitySelected(subItem.getSubItemQuantitySelected() + 1);
			callback.onCartItemIncreased(position, subItem);
			notifyDataSetChanged();
		});
		minus.setOnClickListener(v -> {
			// Never goes below 0, and the callback may refuse. In that case nothing changes and
			// onCartItemDecreased is not called.
			if (subItem.getSubItemQuantitySelected() > 0 && callback.validateCartItem(position, subItem)) {
				subItem.setSubItemQuantitySelected(subItem.getSubItemQuantitySelected() - 1);
				callback.onCartItemDecreased(position, subItem);
				notifyDataSetChanged();
			}
		});
		row.setOnClickListener(v -> callback.onCartItemClicked(position, subItem));
	}

	@Override
	void onSubscriptionRemoved() {
		// Removing the subscription is handed to the menus callback, which clears it for the
		// order.
		subscriptionCallback.clearSubscription();
	}

	/** Told of the rider's changes to an item's quantity, after the item holds the new one. */
	public interface Callback {
		void onCartItemIncreased(int position, SubItem subItem);

		void onCartItemDecreased(int position, SubItem subItem);

		/** Whether the item's quantity may be lowered. */
		boolean validateCartItem(int position, SubItem subItem);

		void onCartItemClicked(int position, SubItem subItem);
	}
}
