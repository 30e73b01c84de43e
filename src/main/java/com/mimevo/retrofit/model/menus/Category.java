package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A section of a vendor's menu: its items, or its subcategories when it has them. */
public class Category {

	@SerializedName("category_name")
	private String categoryName;
	/**
	 * No defaults: a list the JSON leaves out stays null, so check both before walking them.
	 */
	@SerializedName("subcategories")
	private List<Subcategory> subcategories;
	@SerializedName("items")
	private List<Item> items;

	public String getCategoryName() {
		return categoryName;
	}

	public List<Subcategory> getSubcategories() {
		return subcategories;
	}

	public List<Item> getItems() {
		return items;
	}
}
