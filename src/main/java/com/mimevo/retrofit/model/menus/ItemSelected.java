package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One way of an item in the cart: its customisations, how many and the rider's notes for it.
 */
public class ItemSelected {

	@SerializedName("restaurant_item_id")
	private Integer restaurantItemId;
	@SerializedName("quantity")
	private Integer quantity;
	@SerializedName("special_instructions")
	private String specialInstructions;
	@SerializedName("customize_item")
	private List<CustomizeItemSelected> customizeItemSelectedList = new ArrayList<>();
	/**
	 * customisationText is null and totalPrice 0 until Item.processItemSelected runs on this
	 * selection.
	 */
	private String customisationText;
	private double totalPrice;

	// for Gson, so that a selection read from JSON starts with its lists
	private ItemSelected() {
	}

	/**
	 * A selection without customisations or notes; its customisation list starts empty.
	 */
	public ItemSelected(Integer restaurantItemId, Integer quantity) {
		this.restaurantItemId = restaurantItemId;
		this.quantity = quantity;
	}

	public Integer getRestaurantItemId() {
		return restaurantItemId;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public List<CustomizeItemSelected> getCustomizeItemSelectedList() {
		return customizeItemSelectedList;
	}

	/** Set by Item.processItemSelected. */
	public String getCustomisationText() {
		return customisationText;
	}

	public void setCustomisationText(String customisationText) {
		this.customisationText = customisationText;
	}

	/** The price of one, options included; set by Item.processItemSelected. */
	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
}
