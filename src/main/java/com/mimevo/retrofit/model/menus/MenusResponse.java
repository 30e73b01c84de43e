package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The vendors (restaurants, stores) that deliver to the rider's position, as the server lists them. */
public class MenusResponse {

	/**
	 * Starts empty, so a response without vendors gives an empty list.
	 */
	@SerializedName("vendors")
	private List<Vendor> vendors = new ArrayList<>();

	public List<Vendor> getVendors() {
		return vendors;
	}

	/** A vendor: where it is, how it may be paid (an ApplicablePaymentMode) and its minimum order. */
	public static class Vendor {
		@SerializedName("restaurant_id")
		private Integer restaurantId;
		@SerializedName("name")
		private String name;
		@SerializedName("address")
		private String address;
		/**
		 * A nullable Integer here, unlike the -1 default of UserCheckoutResponse.PaymentModeInfo;
		 * check it before unboxing.
		 */
		@SerializedName("applicable_payment_mode")
		private Integer applicablePaymentMode;
		/**
		 * 0 when the answer leaves it out.
		 */
		@SerializedName("minimum_order_amount")
		private double minimumOrderAmount;
		@SerializedName("category")
		private Integer category;

		public Integer getRestaurantId() {
			return restaurantId;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public Integer getApplicablePaymentMode() {
			return applicablePaymentMode;
		}

		public double getMinimumOrderAmount() {
			return minimumOrderAmount;
		}

		/** The kind of vendor (restaurant, store...), as the server numbers them. */
		public Integer getCategory() {
			return category;
		}
	}
}
