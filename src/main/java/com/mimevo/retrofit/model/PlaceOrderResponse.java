package com.mimevo.retrofit.model;

/** The answer of placing a delivery order. */
public class PlaceOrderResponse {

	/**
	 * The invitation to refer friends shown after an order is placed or a ride starts; shown
	 * once, then marked as shown (1).
	 */
	public static class ReferralPopupContent {

		private int shown;

		public int getShown() {
			return shown;
		}

		public void setShown(int shown) {
			this.shown = shown;
		}
	}
}
