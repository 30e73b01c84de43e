package com.mimevo.retrofit.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.wallet.models.PaymentInfo;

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

	@SerializedName("order_id")
	private Integer orderId;
	@SerializedName("amount")
	private double amount;
	/** The PaymentOption ordinal the order is paid by. */
	@SerializedName("payment_mode")
	private String paymentMode;
	@SerializedName("slot")
	private Slot slot;
	@SerializedName("referral_popup_content")
	private ReferralPopupContent referralPopupContent;
	@SerializedName("payment_info")
	private PaymentInfo paymentInfo;
	@SerializedName("icici_upi")
	private IciciUpi iciciUpi;
	/** What a payment gateway needs to take the payment ("payment_object"). */
	@SerializedName("payment_object")
	private JsonObject paymentObject;
	@SerializedName("payment_data")
	private PaymentData paymentData;
	/**
	 * Read by field name if the JSON has it; otherwise only the setters fill these, and appType
	 * stays 0 until then.
	 */
	private String vendorName;
	private int appType;

	public Integer getOrderId() {
		return orderId;
	}

	public double getAmount() {
		return amount;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	/** The delivery slot of a scheduled order. */
	public Slot getSlot() {
		return slot;
	}

	public ReferralPopupContent getReferralPopupContent() {
		return referralPopupContent;
	}

	/** The rider's payment modes and balance after the order; null when unchanged. */
	public PaymentInfo getPaymentInfo() {
		return paymentInfo;
	}

	public IciciUpi getIciciUpi() {
		return iciciUpi;
	}

	public JsonObject getPaymentObject() {
		return paymentObject;
	}

	public PaymentData getPaymentData() {
		return paymentData;
	}

	/** The vendor the order went to ("" for a store's order). */
	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	/** The app type (service) the order was placed in. */
	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	/**
	 * An order's ICICI UPI payment request: how long the rider has to pay it and how often its
	 * status is asked for, the lines to show meanwhile, and when it started (ms; null before).
	 */
	public static class IciciUpi {
		@SerializedName("timeout_millis")
		private long timeoutMillis;
		@SerializedName("poll_interval_millis")
		private long pollIntervalMillis;
		@SerializedName("messages")
		private ArrayList<String> messages = new ArrayList<>();
		/**
		 * Null until setStartTime; the time passed since then is measured against timeoutMillis.
		 * With a timeout of 300000 and a poll interval of 5000 the status can be asked for at most
		 * 60 times.
		 */
		private Long startTime;

		public long getTimeoutMillis() {
			return timeoutMillis;
		}

		public long getPollIntervalMillis() {
			return pollIntervalMillis;
		}

		public ArrayList<String> getMessages() {
			return messages;
		}

		public Long getStartTime() {
			return startTime;
		}

		public void setStartTime(Long startTime) {
			this.startTime = startTime;
		}
	}

	/** The app's own pay order of a gateway payment. */
	public static class PaymentData {
		@SerializedName("order_id")
		private Integer orderId;

		public Integer getOrderId() {
			return orderId;
		}
	}
}
