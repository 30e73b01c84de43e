/*
 * STAND-IN for Google Analytics' ecommerce Product (play-services-analytics-impl, not served by
 * Maven Central). A plain holder of what the app sets on a product of a purchase, for the app's
 * own analytics log; nothing is sent anywhere.
 */
package com.google.android.gms.analytics.ecommerce;

public class Product {

	private String category, id, name;
	private double price;
	private int quantity;

	public Product setCategory(String category) {
		this.category = category;
		return this;
	}

	public Product setId(String id) {
		this.id = id;
		return this;
	}

	public Product setName(String name) {
		this.name = name;
		return this;
	}

	public Product setPrice(double price) {
		this.price = price;
		return this;
	}

	public Product setQuantity(int quantity) {
		this.quantity = quantity;
		return this;
	}

	@Override
	public String toString() {
		return category + " / " + id + " / " + name + " / price " + price + " / quantity " + quantity;
	}
}
