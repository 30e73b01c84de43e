package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

/**
 * A line of an order's price: a name and an amount. A tax the server lists holds its rate in
 * percent as the value, reckoned on the subtotal less the discount ({@link #calculateValue}).
 */
public class Tax {

	@SerializedName("key")
	private String key;
	@SerializedName("value")
	private Double value;

	public Tax(String key, Double value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	/** The tax on an order of this subtotal and discount: value percent of what is left to pay. */
	public double calculateValue(double subtotal, double discount) {
		// A discount above the subtotal gives 0, not a negative tax. Example: 500 less 100 at
		// value 5 gives 20.
		return Math.max(subtotal - discount, 0) * value / 100.0;
	}
}
