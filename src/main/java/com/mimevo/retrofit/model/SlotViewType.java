package com.mimevo.retrofit.model;

/**
 * How a delivery slot is drawn in the slot list.
 */
public enum SlotViewType {
	/**
	 * The only constant; each other way of drawing a slot needs its own.
	 */
	SLOT_TIME
}
