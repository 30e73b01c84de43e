package com.mimevo.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.ItemSelected;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * A vendor's items with their customisations, price and quantity, which the rider changes with
 * plus and minus: the vendor's menu, or the cart at the checkout (checkout), where the
 * subscription added to the order follows as a last row the rider can take off. Plus adds one
 * more of the item's last selection (a plain one first); minus takes one off it.
 */
public class MenusCartItemsAdapter extends BaseAdapter {

	private final Activity activity;
	private List<Item> items;
	private final boolean checkout;
	private final Callback callback;
	private String currencyCode, currency;
	private UserCheckoutResponse.SubscriptionInfo subscriptionInfo;

	public MenusCartItemsAdapter(Activity activity, List<Item> items, boolean checkout, Callback callback,
								 String currencyCode, String currency) {
		this.activity = activity;
		this.items = items;
		this.checkout = checkout;
		this.callback = callback;
		this.currencyCode = currencyCode;
		this.currency = currency;
	}

	/** The items again, with the subscription added to the order (null for none). */
	public void setResults(ArrayList<Item> items, UserCheckoutResponse.SubscriptionInfo subscriptionInfo,
						   String currencyCode, String currency) {
		this.items = items;
		this.subscriptionInfo = subscriptionInfo;
		this.currencyCode = currencyCode;
		this.currency = currency;
		notifyDataSetChanged();
	}

	private boolean hasSubscriptionRow() {
		return checkout && subscriptionInfo != null && subscriptionInfo.getSubscription() != null;
	}

	@Override
	public int getCount() {
		return items.size() + (hasSubscriptionRow() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : subscriptionInfo;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.list_item_cart_item, parent, false);
		TextView name = row.findViewById(R.id.textViewItemName);
		TextView detail = row.findViewById(R.id.textViewItemDetail);
		TextView price = row.findViewById(R.id.textViewItemPrice);
		TextView quantity = row.findViewById(R.id.textViewQuantity);
		View minus = row.findViewById(R.id.imageViewMinus);
		View plus = row.findViewById(R.id.imageViewPlus);
		if (position >= items.size()) {
			name.setText(subscriptionInfo.getDescription());
			detail.setText(R.string.remove);
			price.setText(Utils.formatCurrencyAmount(subscriptionInfo.getSubscription().getAmount(), currencyCode, currency));
			quantity.setText("");
			plus.setVisibility(View.GONE);
			minus.setOnClickListener(v -> callback.clearSubscription());
			return row;
		}
		final Item item = items.get(position);
		List<ItemSelected> selections = item.getItemSelectedList();
		String customisations = selections.isEmpty() ? "" : selections.get(selections.size() - 1).getCustomisationText();
		name.setText(item.getItemName());
		price.setText(Utils.formatCurrencyAmount(item.getTotalQuantity() > 0 ? item.getTotalPriceWithQuantity() : item.getPrice(),
				currencyCode, currency));
		detail.setText(TextUtils.isEmpty(customisations) ? "" : customisations);
		quantity.setText(String.valueOf(item.getTotalQuantity()));
		plus.setVisibility(View.VISIBLE);
		plus.setOnClickListener(v -> {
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
			last.setQuantity(last.getQuantity() - 1);
			if (last.getQuantity() <= 0) {
				selections.remove(last);
			}
			callback.onCartItemRemoved(position, item.getTotalQuantity());
			notifyDataSetChanged();
		});
		return row;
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
