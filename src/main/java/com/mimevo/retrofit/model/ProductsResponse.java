package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.retrofit.model.menus.MenusResponse;

import java.util.ArrayList;
import java.util.List;

/** A store's items (fresh, meals) by category, with the store (its vendor), its delivery charges and cart settings. */
public class ProductsResponse {

	@SerializedName("vendor")
	private MenusResponse.Vendor vendor;
	/**
	 * Starts empty, so getCategories gives a list when the answer has no categories key.
	 */
	@SerializedName("categories")
	private List<Category> categories = new ArrayList<>();
	@SerializedName("delivery_info")
	private DeliveryInfo deliveryInfo;
	/**
	 * Starts as an empty CartSettings, so refreshCheckoutOnChange reads 0 when cart_settings is
	 * absent; an explicit null in the JSON still replaces it.
	 */
	@SerializedName("cart_settings")
	private CartSettings cartSettings = new CartSettings();
	/** 1 while the meals' early-bird discount is on. */
	@SerializedName("is_early_bird_discount")
	private int earlyBirdDiscount;

	/** The store: how it may be paid and its minimum order. */
	public MenusResponse.Vendor getVendor() {
		return vendor;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public DeliveryInfo getDeliveryInfo() {
		return deliveryInfo;
	}

	public CartSettings getCartSettings() {
		return cartSettings;
	}

	public int getEarlyBirdDiscount() {
		return earlyBirdDiscount;
	}

	/** Whether a change of the cart at the checkout asks for the checkout again (1). */
	public static class CartSettings {
		@SerializedName("refresh_checkout_on_change")
		private int refreshCheckoutOnChange;

		public int getRefreshCheckoutOnChange() {
			return refreshCheckoutOnChange;
		}
	}
}
