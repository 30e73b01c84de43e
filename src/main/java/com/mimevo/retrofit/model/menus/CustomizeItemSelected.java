package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A customisation of a selection: the customisation's id and the ids of the options chosen. */
public class CustomizeItemSelected {

	@SerializedName("customize_id")
	private Integer customizeId;
	/**
	 * Starts empty, so processItemSelected can call contains when the JSON leaves the options out.
	 */
	@SerializedName("customize_options")
	private List<Integer> customizeOptions = new ArrayList<>();

	public Integer getCustomizeId() {
		return customizeId;
	}

	public List<Integer> getCustomizeOptions() {
		return customizeOptions;
	}
}
