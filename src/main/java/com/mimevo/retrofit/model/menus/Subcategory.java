package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A part of a menu's category, with its items. */
public class Subcategory {

	@SerializedName("subcategory_name")
	private String subcategoryName;
	/**
	 * Starts empty, unlike Category's lists, so it is not null when the key is absent.
	 */
	@SerializedName("items")
	private List<Item> items = new ArrayList<>();

	public String getSubcategoryName() {
		return subcategoryName;
	}

	public List<Item> getItems() {
		return items;
	}
}
