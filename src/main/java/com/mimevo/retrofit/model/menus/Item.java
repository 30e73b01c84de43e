package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a vendor's menu, with the customisations it offers; what the rider put in the cart
 * of it are its selections, one for each way it was customised.
 */
public class Item {

	@SerializedName("restaurant_item_id")
	private Integer restaurantItemId;
	@SerializedName("item_name")
	private String itemName;
	@SerializedName("category_name")
	private String categoryName;
	@SerializedName("price")
	private double price;
	/** The item's taxes, by key, in percent (or a flat amount for a flat item-level charge). */
	@SerializedName("taxes")
	private List<Tax> taxes = new ArrayList<>();
	@SerializedName("customize_item")
	private List<CustomizeItem> customizeItems = new ArrayList<>();
	@SerializedName("item_selected")
	private List<ItemSelected> itemSelectedList = new ArrayList<>();

	public Integer getRestaurantItemId() {
		return restaurantItemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public double getPrice() {
		return price;
	}

	public List<Tax> getTaxes() {
		return taxes;
	}

	public List<ItemSelected> getItemSelectedList() {
		return itemSelectedList;
	}

	/** How many of it are in the cart, every selection counted. */
	public int getTotalQuantity() {
		int quantity = 0;
		for (ItemSelected itemSelected : itemSelectedList) {
			quantity += itemSelected.getQuantity();
		}
		return quantity;
	}

	/** What its selections cost: each at the item's price and its options' prices, times its quantity. */
	public double getTotalPriceWithQuantity() {
		double total = 0;
		// Each selection is priced first, so a change of its options or of the item's price shows
		// here. Example: price 200, options 30 and 20, quantity 2 give 250 × 2 = 500.
		for (ItemSelected itemSelected : itemSelectedList) {
			processItemSelected(itemSelected);
			total += itemSelected.getTotalPrice() * itemSelected.getQuantity();
		}
		return total;
	}

	/**
	 * Works out a selection's price for one (the item's and its options') and the text of its
	 * customisations ("Size: Large, Toppings: Cheese").
	 */
	public void processItemSelected(ItemSelected itemSelected) {
		// Starts from the item's own price, so a selection without customisations costs just that.
		double totalPrice = price;
		StringBuilder text = new StringBuilder();
		for (CustomizeItemSelected selected : itemSelected.getCustomizeItemSelectedList()) {
			for (CustomizeItem customizeItem : customizeItems) {
				// Only an offered customisation with the same id counts. An id the item does not
				// offer adds nothing to price or text.
				if (customizeItem.id != selected.getCustomizeId()) {
					continue;
				}
				StringBuilder names = new StringBuilder();
				for (CustomizeOption option : customizeItem.options) {
					// Each chosen option adds its price once; chosen ids the customisation does
					// not offer are ignored.
					if (selected.getCustomizeOptions().contains(option.id)) {
						totalPrice += option.price;
						names.append(names.length() > 0 ? ", " : "").append(option.name);
					}
				}
				// Customisations go on separate lines, with the options within one joined by ", ".
				// A customisation with no option chosen still gets "Name: ".
				text.append(text.length() > 0 ? "\n" : "").append(customizeItem.name).append(": ").append(names);
			}
		}
		itemSelected.setTotalPrice(totalPrice);
		itemSelected.setCustomisationText(text.toString());
	}

	/** A customisation the item offers (size, toppings), with its options. */
	public static class CustomizeItem {
		@SerializedName("customize_id")
		private int id;
		@SerializedName("customize_item_name")
		private String name;
		@SerializedName("customize_options")
		private List<CustomizeOption> options = new ArrayList<>();
	}

	/** An option of a customisation and what it adds to the price. */
	public static class CustomizeOption {
		@SerializedName("customize_option_id")
		private int id;
		@SerializedName("customize_option_name")
		private String name;
		@SerializedName("customize_price")
		private double price;
	}
}
