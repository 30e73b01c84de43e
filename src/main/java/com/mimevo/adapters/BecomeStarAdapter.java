/*
 * Feeds subscription plans to a spinner through ArrayAdapter: the base class inflates or reuses
 * each row from the item layout, and getView then replaces the row's text with the plan's
 * description and its formatted price.
 */
package com.mimevo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/** The subscription plans offered at the checkout, each with its price, in the spinner the rider picks one from. */
public class BecomeStarAdapter extends ArrayAdapter<SubscriptionData.Subscription> {

	public BecomeStarAdapter(Context context, List<SubscriptionData.Subscription> subscriptions) {
		super(context, R.layout.list_item_special_pickup, subscriptions);
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		// The cast holds only while the row layout's root is a TextView; the base class first sets
		// the plan's toString(), which the next lines overwrite.
		TextView row = (TextView) super.getView(position, convertView, parent);
		SubscriptionData.Subscription subscription = getItem(position);
		row.setText(subscription.getDescription() + " - "
				+ Utils.formatCurrencyAmount(getContext().getString(R.string.currency_code), subscription.getAmount()));
		return row;
	}
}
