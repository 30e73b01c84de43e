/*
 * Holds the checkout as the server prices it, as Gson reads it from JSON; the getters return the
 * fields unchanged. getTaxesTotal adds up each Tax's calculateValue on one subtotal and discount.
 * DiscountInfo turns an amount into a discount or a cashback, capped by its maximum. Cart lines
 * are compared by sub-item id alone. Some nested objects start as empty instances, so a missing
 * key leaves them with their defaults instead of null.
 */
package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.Tax;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;

/**
 * The answer of user_checkout_data: the cart as the server prices it, the delivery slots and
 * charges, the taxes, the offers, the subscription offered and the vehicles that can deliver.
 */
public class UserCheckoutResponse {

	@SerializedName("cart_items")
	private List<CartItem> cartItems;
	@SerializedName("delivery_slots_info")
	private DeliverySlotsInfo deliverySlotsInfo;
	@SerializedName("delivery_info")
	private DeliveryInfo deliveryInfo;
	@SerializedName("pickup_info")
	private PickupInfo pickupInfo;
	@SerializedName("delivery_info_message")
	private DeliveryInfoMessage deliveryInfoMessage;
	/**
	 * Starts empty, so with no "taxes" key getTaxesTotal comes to 0 rather than failing. An
	 * explicit JSON null still reaches the null check below.
	 */
	@SerializedName("taxes")
	private List<Tax> taxes = new ArrayList<>();
	@SerializedName("discount_info")
	private DiscountInfo discountInfo;
	@SerializedName("tip_info")
	private TipInfo tipInfo;
	@SerializedName("coupons")
	private List<CouponInfo> coupons;
	@SerializedName("promotions")
	private List<PromotionInfo> promotions;
	@SerializedName("auto_apply_coupon")
	private int autoApplyCoupon;
	@SerializedName("currency_code")
	private String currencyCode;
	@SerializedName("currency")
	private String currency;
	@SerializedName("city")
	private Integer city;
	/**
	 * Both start as empty PaymentModeInfo objects, so with no key the getter still returns one
	 * whose mode is -1. It never returns null in that case.
	 */
	@SerializedName("fresh_info")
	private PaymentModeInfo freshInfo = new PaymentModeInfo();
	@SerializedName("meals_info")
	private PaymentModeInfo mealsInfo = new PaymentModeInfo();
	@SerializedName("pending_info")
	private PendingInfo pendingInfo;
	/**
	 * Starts as an empty CheckoutData, so getCheckoutData() can be read without a null check when
	 * the key is absent. Its last address is then null.
	 */
	@SerializedName("checkout_data")
	private CheckoutData checkoutData = new CheckoutData();
	@SerializedName("restaurant_info")
	private MenusResponse.Vendor restaurantInfo;
	@SerializedName("min_order_flag")
	private int minOrderFlag;
	/** 1 when the checkout sells only a subscription. */
	@SerializedName("is_subscription_only")
	private int isSubscriptionOnly;
	/**
	 * 0 stays when the key is absent; a JSON null would replace it with null, hence the Integer
	 * type.
	 */
	@SerializedName("show_subscription_card")
	private Integer showSubscriptionCard = 0;
	@SerializedName("star_subscription_title")
	private String starSubscriptionTitle;
	@SerializedName("star_subscription_text")
	private String starSubscriptionText;
	/** The subscription offered at the checkout, or added to the order. */
	@SerializedName("subscription_info")
	private SubscriptionInfo subscriptionInfo;
	/** The subscription the rider asked to add, with its id once added. */
	@SerializedName("star_subscription_data")
	private SubscriptionInfo starSubscriptionData;
	@SerializedName("vehicles_list")
	private List<VehiclesList> vehiclesList;

	public List<CartItem> getCartItems() {
		return cartItems;
	}

	public DeliverySlotsInfo getDeliverySlotsInfo() {
		return deliverySlotsInfo;
	}

	public DeliveryInfo getDeliveryInfo() {
		return deliveryInfo;
	}

	public PickupInfo getPickupInfo() {
		return pickupInfo;
	}

	public DeliveryInfoMessage getDeliveryInfoMessage() {
		return deliveryInfoMessage;
	}

	public List<Tax> getTaxes() {
		return taxes;
	}

	/** What the taxes come to on this subtotal and discount. */
	public double getTaxesTotal(double subtotal, double discount) {
		// Every tax is reckoned on the same subtotal and discount and the results are added. For
		// example, subtotal 500, discount 100 and rates 5 and 2.5 give 400*5/100 + 400*2.5/100 =
		// 20 + 10 = 30. A discount above the subtotal gives 0 for each tax.
		double total = 0;
		if (taxes != null) {
			for (Tax tax : taxes) {
				total += tax.calculateValue(subtotal, discount);
			}
		}
		return total;
	}

	public DiscountInfo getDiscountInfo() {
		return discountInfo;
	}

	public TipInfo getTipInfo() {
		return tipInfo;
	}

	public List<CouponInfo> getCoupons() {
		return coupons;
	}

	public List<PromotionInfo> getPromotions() {
		return promotions;
	}

	public int getAutoApplyCoupon() {
		return autoApplyCoupon;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getCurrency() {
		return currency;
	}

	public Integer getCity() {
		return city;
	}

	public PaymentModeInfo getFreshInfo() {
		return freshInfo;
	}

	public PaymentModeInfo getMealsInfo() {
		return mealsInfo;
	}

	public PendingInfo getPendingInfo() {
		return pendingInfo;
	}

	/** What to tell the rider when a payment comes to be pending, or stops being. */
	public String getPendingMessage(boolean pending) {
		// pendingInfo is read without a check, so this needs an answer that carried
		// "pending_info". The message comes from pendingInfo and does not depend on its isPending.
		return pending ? pendingInfo.message : pendingInfo.clearedMessage;
	}

	public CheckoutData getCheckoutData() {
		return checkoutData;
	}

	public MenusResponse.Vendor getRestaurantInfo() {
		return restaurantInfo;
	}

	public int getMinOrderFlag() {
		return minOrderFlag;
	}

	public int getIsSubscriptionOnly() {
		return isSubscriptionOnly;
	}

	public Integer getShowSubscriptionCard() {
		return showSubscriptionCard;
	}

	public String getStarSubscriptionTitle() {
		return starSubscriptionTitle;
	}

	public String getStarSubscriptionText() {
		return starSubscriptionText;
	}

	public SubscriptionInfo getSubscriptionInfo() {
		return subscriptionInfo;
	}

	public SubscriptionInfo getStarSubscriptionData() {
		return starSubscriptionData;
	}

	public List<VehiclesList> getVehiclesList() {
		return vehiclesList;
	}

	/** A cart line as the server prices it; status below 0 when it can no longer be had. */
	public class CartItem {
		@SerializedName("sub_item_id")
		private Integer subItemId;
		@SerializedName("status")
		private int status;
		@SerializedName("quantity")
		private Integer quantity;
		@SerializedName("name")
		private String name;
		@SerializedName("unit")
		private String unit;
		@SerializedName("price")
		private Double price;

		/**
		 * CartItem is an inner class, so building one outside this class needs a response instance
		 * (response.new CartItem(id)). One built with only an id equals the server's line of that
		 * id, so it can find that line with contains or indexOf.
		 */
		public CartItem(Integer subItemId) {
			this.subItemId = subItemId;
		}

		public int getStatus() {
			return status;
		}

		public Integer getQuantity() {
			return quantity;
		}

		public String getName() {
			return name;
		}

		public String getUnit() {
			return unit;
		}

		public Double getPrice() {
			return price;
		}

		@Override
		public boolean equals(Object o) {
			// Only the sub-item id counts, so lines differing in quantity or price are equal. A
			// line with a null id equals nothing, not even itself.
			return o instanceof CartItem && subItemId != null && subItemId.equals(((CartItem) o).subItemId);
		}

		@Override
		public int hashCode() {
			// Kept in step with equals: a null id hashes to 0 and any other id to its own value.
			return subItemId == null ? 0 : subItemId;
		}
	}

	public static class DeliverySlotsInfo {
		@SerializedName("delivery_slots")
		private List<DeliverySlot> deliverySlots;

		public List<DeliverySlot> getDeliverySlots() {
			return deliverySlots;
		}
	}

	/** The delivery charge the server set for this order (null: the store's rule) and the slot it holds. */
	public static class DeliveryInfo {
		@SerializedName("delivery_charges")
		private Double deliveryCharges;
		@SerializedName("slot_id")
		private Integer slotId;

		public Double getDeliveryCharges() {
			return deliveryCharges;
		}

		public Integer getSlotId() {
			return slotId;
		}
	}

	public static class PickupInfo {
		@SerializedName("charges")
		private Double charges;

		public Double getCharges() {
			return charges;
		}
	}

	public static class DeliveryInfoMessage {
		@SerializedName("message")
		private String message;

		public String getMessage() {
			return message;
		}
	}

	/** The store's discount and the subscribers' cashback: a percentage up to a most. */
	public static class DiscountInfo {
		@SerializedName("discount_percent")
		private double discountPercent;
		@SerializedName("max_discount")
		private double maxDiscount;
		@SerializedName("cashback_percent")
		private double cashbackPercent;
		@SerializedName("max_cashback")
		private double maxCashback;
		@SerializedName("cashback_message")
		private String cashbackMessage;

		/**
		 * amount * percent / 100, then capped. For example, 400 at 10 percent with a most of 30
		 * gives 40, capped to 30.
		 */
		public double getDiscount(double amount) {
			return capped(amount * discountPercent / 100.0, maxDiscount);
		}

		/**
		 * Works like getDiscount but with the cashback fields. For example, 400 at 5 percent with
		 * max_cashback 0 gives 20, since a most of 0 sets no cap.
		 */
		public double getCashback(double amount) {
			return capped(amount * cashbackPercent / 100.0, maxCashback);
		}

		/** The cashback's text, with "{{{cashback_value}}}" where the amount goes. */
		public String getCashbackMessage() {
			return cashbackMessage;
		}

		/**
		 * A most of 0, whether sent or missing from the JSON, or below 0, leaves the value
		 * uncapped. Only a positive most limits it.
		 */
		private static double capped(double value, double most) {
			return most > 0 ? Math.min(value, most) : value;
		}
	}

	/** The tips a rider may add, and the one added. */
	public static class TipInfo {
		@SerializedName("tip_options")
		private List<Double> tipOptions;
		@SerializedName("selected_tip")
		private double selectedTip;

		public List<Double> getTipOptions() {
			return tipOptions;
		}

		public double getSelectedTip() {
			return selectedTip;
		}
	}

	/** How a store's orders may be paid (an ApplicablePaymentMode; -1 unset). */
	public static class PaymentModeInfo {
		/**
		 * -1 remains when "applicable_payment_mode" is absent, and only then. A JSON null sets it
		 * to null.
		 */
		@SerializedName("applicable_payment_mode")
		private Integer applicablePaymentMode = -1;

		public Integer getApplicablePaymentMode() {
			return applicablePaymentMode;
		}
	}

	public static class PendingInfo {
		@SerializedName("is_pending")
		private int isPending;
		@SerializedName("message")
		private String message;
		@SerializedName("cleared_message")
		private String clearedMessage;

		/**
		 * Only 1 counts as pending; 0, a missing key or any other number gives false.
		 */
		public boolean isPending() {
			return isPending == 1;
		}
	}

	public static class CheckoutData {
		@SerializedName("last_address")
		private String lastAddress;

		/** The address the rider's last order went to. */
		public String getLastAddress() {
			return lastAddress;
		}
	}

	/**
	 * Used for both subscription_info and star_subscription_data, so which fields are filled
	 * depends on the key it was read from.
	 */
	public static class SubscriptionInfo {
		@SerializedName("description")
		private String description;
		@SerializedName("delivery_charges")
		private Double deliveryCharges;
		@SerializedName("subscription")
		private SubscriptionData.Subscription subscription;
		/**
		 * Can be null when the JSON has no subscription_id, since the field is an Integer.
		 */
		@SerializedName("subscription_id")
		private Integer subscriptionId;

		public String getDescription() {
			return description;
		}

		/** The delivery charge for a subscriber. */
		public Double getDeliveryCharges() {
			return deliveryCharges;
		}

		public SubscriptionData.Subscription getSubscription() {
			return subscription;
		}

		public Integer getSubscriptionId() {
			return subscriptionId;
		}
	}

	/** A vehicle type that can deliver the order (type). */
	public static class VehiclesList {
		@SerializedName("type")
		private int type;
		@SerializedName("name")
		private String name;
		/**
		 * An Integer, so it is null when the server leaves it out, and it must be checked before
		 * unboxing.
		 */
		@SerializedName("is_default")
		private Integer isDefault;

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public Integer getIsDefault() {
			return isDefault;
		}
	}
}
