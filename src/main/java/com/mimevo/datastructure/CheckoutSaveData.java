package com.mimevo.datastructure;

/** What the rider typed at a checkout, kept while the delivery services stay open. */
public class CheckoutSaveData {

	/**
	 * Starts empty, not null, so it can be read before the rider types anything.
	 */
	private String deliveryInstructions = "";

	public String getDeliveryInstructions() {
		return deliveryInstructions;
	}

	public void setDeliveryInstructions(String deliveryInstructions) {
		this.deliveryInstructions = deliveryInstructions;
	}
}
