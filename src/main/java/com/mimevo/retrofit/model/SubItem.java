package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * An item of a store (fresh, meals) as its vendor sells it: a name, a unit and a price; the
 * quantity is what the rider put in the cart.
 */
public class SubItem {

	@SerializedName("sub_item_id")
	private Integer subItemId;
	@SerializedName("sub_item_name")
	private String subItemName;
	@SerializedName("unit")
	private String unit;
	/**
	 * A Double, so it is null when the answer has no price; check it before unboxing.
	 */
	@SerializedName("price")
	private Double price;
	/** The price before the store's discount; empty when there is none. */
	@SerializedName("old_price")
	private String oldPrice;
	@SerializedName("group_id")
	private Integer groupId;
	/**
	 * Read from "quantity". Starts at 0, so an item the answer leaves without a quantity counts as
	 * not in the cart.
	 */
	@SerializedName("quantity")
	private Integer subItemQuantitySelected = 0;

	public Integer getSubItemId() {
		return subItemId;
	}

	public String getSubItemName() {
		return subItemName;
	}

	public void setSubItemName(String subItemName) {
		this.subItemName = subItemName;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public Integer getSubItemQuantitySelected() {
		return subItemQuantitySelected;
	}

	public void setSubItemQuantitySelected(Integer subItemQuantitySelected) {
		this.subItemQuantitySelected = subItemQuantitySelected;
	}
}
