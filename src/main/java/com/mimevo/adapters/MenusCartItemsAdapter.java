package com.mimevo.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.ItemSelected;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.utils.Utils;

/**
 * A vendor's items with their customisations, price and quantity, which the rider changes with
 * plus and minus: the vendor's menu, or the cart at the checkout (checkout). Plus adds one more
 * of the item's last selection (a plain one first); minus takes one off it.
 */
public class MenusCartItemsAdapter extends CartRowsAdapter<Item> {

	private final Callback callback;

	public MenusCartItemsAdapter(Activity activity, List<Item> items, boolean checkout, Callback callback,
								 String currencyCode, String currency) {
		super(activity, items, checkout, currencyCode, currency);
		this.callback = callback;
	}

	/** The items again, with the subscription added to the order (null for none). */
	public void setResults(ArrayList<Item> items, UserCheckoutResponse.SubscriptionInfo subscriptionInfo,
						   String currencyCode, String currency) {
		setRows(items, subscriptionInfo, currencyCode, currency);
	}

	@Override
	void bindItem(View row, final int position, final Item item, TextView name, TextView detail, TextView price,
				  TextView quantity, View minus, View plus) {
		final List<ItemSelected> selections = item.getItemSelectedList();
		name.setText(item.getItemName());
		// With any quantity the total for that quantity is shown; at 0 the item's single price is
		// shown.
		price.setText(Utils.formatCurrencyAmount(item.getTotalQuantity() > 0 ? item.getTotalPriceWithQuantity() : item.getPrice(),
				currencyCode, currency));
		// Only the last selection's customisation shows, because plus and minus both act on that
		// one.
		detail.setText(selections.isEmpty() ? "" : selections.get(selections.size() - 1).getCustomisationText());
		quantity.setText(String.valueOf(item.getTotalQuantity()));
		plus.setOnClickListener(v -> {
			// The first plus on an item with no selection creates one for the item, which the next
			// lines raise by one.
			if (selections.isEmpty()) {
				selections.add(new ItemSelected(item.getRestaurantItemId(), 0));
			}
			ItemSelected last = selections.get(selections.size() - 1);
			last.setQuantity(last.getQuantity() + 1);
			callback.onCartQuantityChanged(position, item.getTotalQuantity());
			notifyDataSetChanged();
		});
		minus.setOnClickListener(v -> {
			if (selections.isEmpty()) {
				return;
			}
			ItemSelected last = selections.get(selections.size() - 1);
			// A selection that falls to 0 is removed, so minus always works on the last one left.
			// With selections of 2 then 1, minus drops the 1 and then lowers the 2.
			last.setQuantity(last.getQuantity() - 1);
			if (last.getQuantity() <= 0) {
				selections.remove(last);
			}
			// Called even when the total reaches 0, since then the item has left the cart.
			callback.onCartItemRemoved(position, item.getTotalQuantity());
			notifyDataSetChanged();
		});
	}

	@Override
	void onSubscriptionRemoved() {
		callback.clearSubscription();
	}

	/** Told of the rider's changes to an item's quantity, after the item holds the new one. */
	public interface Callback {
		void onCartQuantityChanged(int position, int quantity);

		/** One was taken off; at quantity 0 the item has left the cart. */
		void onCartItemRemoved(int position, int quantity);

		/** The rider took the subscription off the order. */
		void clearSubscription();
	}
}
