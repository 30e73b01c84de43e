package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * What a store or vendor charges for delivery: a charge, waived from an order amount on; and
 * whether a new slot asks for the checkout again.
 */
public class DeliveryInfo {

	@SerializedName("delivery_charges")
	private double deliveryCharges;
	/** The order amount from which delivery is free; 0 for never. */
	@SerializedName("min_amount")
	private double minAmount;
	@SerializedName("refresh_on_slot_change")
	private Integer refreshOnSlotChange = 0;

	/**
	 * The delivery charge of an order of this amount in a store of the app type: every type
	 * charges alike here, nothing from the free-delivery amount on.
	 */
	public double getDeliveryCharges(int appType, double amount) {
		// With minAmount 500 and charges 40: an amount of 499.99 pays 40, 500 pays 0; with
		// minAmount 0, every amount pays 40.
		return minAmount > 0 && amount >= minAmount ? 0 : deliveryCharges;
	}

	public Integer getRefreshOnSlotChange() {
		return refreshOnSlotChange;
	}
}
