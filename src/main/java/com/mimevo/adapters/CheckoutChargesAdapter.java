/*
 * Shows a list of Tax entries as rows of a label and an amount: each row's key is the line's name,
 * and its value is formatted with the adapter's currency code and symbol.
 */
package com.mimevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevo.retrofit.model.menus.Tax;

import java.util.ArrayList;

import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/** The lines of an order's price at the checkout (subtotal, discount, taxes, charges, total), each with its amount. */
public class CheckoutChargesAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<Tax> taxes;
	private final String currencyCode, currency;

	public CheckoutChargesAdapter(Activity activity, ArrayList<Tax> taxes, String currencyCode, String currency) {
		this.activity = activity;
		this.taxes = taxes;
		this.currencyCode = currencyCode;
		this.currency = currency;
	}

	@Override
	public int getCount() {
		return taxes.size();
	}

	@Override
	public Tax getItem(int position) {
		return taxes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one and inflates a new one only otherwise;
		// passing parent with false keeps the layout params without attaching the row.
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.list_item_checkout_charge, parent, false);
		TextView name = row.findViewById(R.id.textViewChargeName);
		TextView value = row.findViewById(R.id.textViewChargeValue);
		// Fonts are set again on each bind, recycled rows included.
		name.setTypeface(Fonts.regular(activity));
		value.setTypeface(Fonts.regular(activity));
		Tax tax = taxes.get(position);
		name.setText(tax.getKey());
		value.setText(Utils.formatCurrencyAmount(tax.getValue(), currencyCode, currency));
		return row;
	}
}
