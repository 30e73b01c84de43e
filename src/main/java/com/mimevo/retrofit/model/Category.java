/*
 * A Gson model of a store category: its id, its name, an optional group id and its sub-items, read
 * only through getters.
 */
package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A category of a store's items; meals group theirs (group_id). */
public class Category {

	@SerializedName("category_id")
	private Integer categoryId;
	@SerializedName("category_name")
	private String categoryName;
	/**
	 * Being an Integer, it is null when the key is absent.
	 */
	@SerializedName("group_id")
	private Integer groupId;
	/**
	 * It starts empty, so an absent key gives an empty list.
	 */
	@SerializedName("sub_items")
	private List<SubItem> subItems = new ArrayList<>();

	public Integer getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public List<SubItem> getSubItems() {
		return subItems;
	}
}
