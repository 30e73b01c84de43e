package com.mimevo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * The action a chat (Fugu) notification carries for the app: the screen to open (an AppLinkIndex
 * value, null or -1 for none) and, for the ride history, the order it is about.
 */
public class FuguCustomActionModel {

	/**
	 * An Integer, so an absent deep_index stays null; orderId is a plain int and reads 0 when
	 * absent.
	 */
	@SerializedName("deep_index")
	private Integer deepIndex;
	@SerializedName("order_id")
	private int orderId;

	public Integer getDeepIndex() {
		return deepIndex;
	}

	public int getOrderId() {
		return orderId;
	}
}
