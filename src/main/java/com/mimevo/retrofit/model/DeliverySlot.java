/*
 * A Gson model of one day's delivery slots, read only through getters.
 */
package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A day's delivery slots. */
public class DeliverySlot {

	@SerializedName("day_name")
	private String dayName;
	/**
	 * It is empty, not null, when the key is absent.
	 */
	@SerializedName("slots")
	private ArrayList<Slot> slots = new ArrayList<>();

	public String getDayName() {
		return dayName;
	}

	public ArrayList<Slot> getSlots() {
		return slots;
	}
}
