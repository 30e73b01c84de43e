/*
 * Holds a vendor's menu as Gson reads it from JSON: each @SerializedName key fills its field, and
 * only restaurantInfo can be replaced afterwards, through its setter.
 */
package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;
import com.mimevo.retrofit.model.DeliveryInfo;

import java.util.ArrayList;
import java.util.List;

/** A vendor's menu: its categories of items, the charges of its orders, its delivery charges and its details. */
public class VendorMenuResponse {

	/**
	 * Starts as an empty list, so an answer without the categories key gives an empty list rather
	 * than null; charges works the same way.
	 */
	@SerializedName("categories")
	private List<Category> categories = new ArrayList<>();
	@SerializedName("charges")
	private List<Charges> charges = new ArrayList<>();
	@SerializedName("delivery_info")
	private DeliveryInfo deliveryInfo;
	@SerializedName("restaurant_info")
	private MenusResponse.Vendor restaurantInfo;

	public List<Category> getCategories() {
		return categories;
	}

	public List<Charges> getCharges() {
		return charges;
	}

	public DeliveryInfo getDeliveryInfo() {
		return deliveryInfo;
	}

	public MenusResponse.Vendor getRestaurantInfo() {
		return restaurantInfo;
	}

	public void setRestaurantInfo(MenusResponse.Vendor restaurantInfo) {
		this.restaurantInfo = restaurantInfo;
	}
}
