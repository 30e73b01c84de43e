package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/** The answer of placing a delivery order. */
public class PlaceOrderResponse {

	/**
	 * The invitation to refer friends shown after an order is placed or a ride starts; shown
	 * once, then marked as shown (1).
	 */
	public static class ReferralPopupContent {

		private int shown;
		@SerializedName("title")
		private String title;
		/** What the rider and the friends they invite get. */
		@SerializedName("text")
		private String text;
		/** The invitation sent to friends, with the rider's referral code. */
		@SerializedName("share_text")
		private String shareText;

		public int getShown() {
			return shown;
		}

		public void setShown(int shown) {
			this.shown = shown;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getShareText() {
			return shareText;
		}
	}
}
