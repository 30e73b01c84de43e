package com.mimevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/** The subscription plans offered at the checkout, each with its price, in the spinner the rider picks one from. */
public class BecomeStarAdapter extends BaseAdapter {

	private final Context context;
	private final List<SubscriptionData.Subscription> subscriptions;

	public BecomeStarAdapter(Context context, List<SubscriptionData.Subscription> subscriptions) {
		this.context = context;
		this.subscriptions = subscriptions;
	}

	@Override
	public int getCount() {
		return subscriptions.size();
	}

	@Override
	public SubscriptionData.Subscription getItem(int position) {
		return subscriptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.list_item_special_pickup, parent, false));
		SubscriptionData.Subscription subscription = subscriptions.get(position);
		row.setText(subscription.getDescription() + " - "
				+ Utils.formatCurrencyAmount(context.getString(R.string.currency_code), subscription.getAmount()));
		return row;
	}
}
