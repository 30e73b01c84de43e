package com.mimevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;

import java.util.ArrayList;

import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * A store's items with their price, unit and quantity, which the rider changes with plus and
 * minus: the store's list, or the cart at the checkout (checkout), where the subscription added
 * to the order follows the items as a last row the rider can take off.
 */
public class FreshCartItemsAdapter extends BaseAdapter {

	private final Activity activity;
	private ArrayList<SubItem> subItems;
	private final boolean checkout;
	private final Callback callback;
	private final MenusCartItemsAdapter.Callback subscriptionCallback;
	private String currencyCode, currency;
	private UserCheckoutResponse.SubscriptionInfo subscriptionInfo;

	public FreshCartItemsAdapter(Activity activity, ArrayList<SubItem> subItems, boolean checkout, Callback callback,
								 MenusCartItemsAdapter.Callback subscriptionCallback, String currencyCode, String currency) {
		this.activity = activity;
		this.subItems = subItems;
		this.checkout = checkout;
		this.callback = callback;
		this.subscriptionCallback = subscriptionCallback;
		this.currencyCode = currencyCode;
		this.currency = currency;
	}

	/** The items again, with the subscription added to the order (null for none). */
	public void setResults(ArrayList<SubItem> subItems, UserCheckoutResponse.SubscriptionInfo subscriptionInfo,
						   String currencyCode, String currency) {
		this.subItems = subItems;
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
		return subItems.size() + (hasSubscriptionRow() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < subItems.size() ? subItems.get(position) : subscriptionInfo;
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
		if (position >= subItems.size()) {
			name.setText(subscriptionInfo.getDescription());
			detail.setText(R.string.remove);
			price.setText(Utils.formatCurrencyAmount(subscriptionInfo.getSubscription().getAmount(), currencyCode, currency));
			quantity.setText("");
			plus.setVisibility(View.GONE);
			minus.setOnClickListener(v -> subscriptionCallback.clearSubscription());
			row.setOnClickListener(null);
			return row;
		}
		final SubItem subItem = subItems.get(position);
		name.setText(subItem.getSubItemName());
		detail.setText(subItem.getUnit());
		price.setText(Utils.formatCurrencyAmount(subItem.getPrice() * Math.max(1, subItem.getSubItemQuantitySelected()),
				currencyCode, currency));
		quantity.setText(String.valueOf(subItem.getSubItemQuantitySelected()));
		plus.setVisibility(View.VISIBLE);
		plus.setOnClickListener(v -> {
			subItem.setSubItemQuantitySelected(subItem.getSubItemQuantitySelected() + 1);
			callback.onCartItemIncreased(position, subItem);
			notifyDataSetChanged();
		});
		minus.setOnClickListener(v -> {
			if (subItem.getSubItemQuantitySelected() > 0 && callback.validateCartItem(position, subItem)) {
				subItem.setSubItemQuantitySelected(subItem.getSubItemQuantitySelected() - 1);
				callback.onCartItemDecreased(position, subItem);
				notifyDataSetChanged();
			}
		});
		row.setOnClickListener(v -> callback.onCartItemClicked(position, subItem));
		return row;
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
