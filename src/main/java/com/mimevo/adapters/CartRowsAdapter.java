package com.mimevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevo.retrofit.model.UserCheckoutResponse;

import java.util.List;

import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * The rows of items with plus and minus (the cart adapters' common part): at the checkout
 * (checkout), the subscription added to the order follows the items as a last row that the rider
 * can take off with minus.
 */
abstract class CartRowsAdapter<T> extends BaseAdapter {

	protected final Activity activity;
	protected List<T> items;
	private final boolean checkout;
	protected String currencyCode, currency;
	private UserCheckoutResponse.SubscriptionInfo subscriptionInfo;

	/**
	 * There is no subscription row until setRows hands one in.
	 */
	CartRowsAdapter(Activity activity, List<T> items, boolean checkout, String currencyCode, String currency) {
		this.activity = activity;
		this.items = items;
		this.checkout = checkout;
		this.currencyCode = currencyCode;
		this.currency = currency;
	}

	/** The items again, with the subscription added to the order (null for none). */
	void setRows(List<T> items, UserCheckoutResponse.SubscriptionInfo subscriptionInfo, String currencyCode, String currency) {
		this.items = items;
		this.subscriptionInfo = subscriptionInfo;
		this.currencyCode = currencyCode;
		this.currency = currency;
		notifyDataSetChanged();
	}

	/**
	 * The subscription row shows only at the checkout, and only when the info carries a
	 * subscription. getCount, getItem and getView all put it at index items.size().
	 */
	private boolean hasSubscriptionRow() {
		return checkout && subscriptionInfo != null && subscriptionInfo.getSubscription() != null;
	}

	@Override
	public int getCount() {
		// For example, 3 items and a subscription give 4 rows, and the subscription is at position
		// 3.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are recycled between item rows and the subscription row, so each branch resets
		// what the other changes: the plus button, the row's click and the texts.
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
			// A subscription has no quantity, so the field is blanked, and its minus takes the
			// subscription off the order.
			quantity.setText("");
			plus.setVisibility(View.GONE);
			minus.setOnClickListener(v -> onSubscriptionRemoved());
			// A recycled item row would keep its item's click, so it is cleared to make tapping
			// this row do nothing.
			row.setOnClickListener(null);
			return row;
		}
		// Shown again in case this view last held the subscription row.
		plus.setVisibility(View.VISIBLE);
		bindItem(row, position, items.get(position), name, detail, price, quantity, minus, plus);
		return row;
	}

	/** Shows an item in its row and wires its plus and minus. */
	abstract void bindItem(View row, int position, T item, TextView name, TextView detail, TextView price,
						   TextView quantity, View minus, View plus);

	/** The rider took the subscription off the order. */
	abstract void onSubscriptionRemoved();
}
