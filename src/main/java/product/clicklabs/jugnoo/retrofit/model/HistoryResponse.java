/*
 * Holds one order-history reply as parsed by Gson: a flag, a list of order records, a history size
 * and two lists of possible status strings. Each Datum is one entry and carries fields for several
 * kinds of order, such as food or delivery orders, rides and jobs with custom fields, so only the
 * keys the server sends get filled. Boxed fields left out of the JSON stay null and primitive ones
 * stay 0. Most getters hand back the raw value. A few swap null for a default, and a few build
 * derived values: a status colour, a product name with its amount, and merged discount entries.
 */
package product.clicklabs.jugnoo.retrofit.model;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.pros.models.ProsOrderStatus;
import com.mimevo.pros.models.ProsOrderStatusResponse;
import com.mimevo.retrofit.model.menus.Charges;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.DiscountType;
import product.clicklabs.jugnoo.wallet.WalletCore;
import production.movex.customer.R;

public class HistoryResponse {

	@Expose
	@SerializedName("flag")
	private Integer flag;

	/**
	 * Read from the "data" key, or from "order_history" when that key is used instead. If neither
	 * key appears, the field keeps its initial empty list, so getOrders does not return null.
	 */
	@Expose
	@SerializedName(value = "data", alternate = "order_history")
	private List<HistoryResponse.Datum> orders = new ArrayList<>();

	public List<HistoryResponse.Datum> getOrders() {
		return orders;
	}


	@SerializedName("history_size")
	@Expose
	private Integer historySize;

	/**
	 * Initialised to an empty list like the other list fields here, so the getter below returns an
	 * empty list when the key is absent.
	 */
	@Expose
	@SerializedName("recent_orders_possible_status")
	private ArrayList<String> recentOrdersPossibleStatuses = new ArrayList<>();

	/**
	 * Returns the list read from "recent_orders_possible_fatafat_status", whose field is declared
	 * just below this getter.
	 */
	public ArrayList<String> getRecentOrdersFatafatStatuses() {
		return recentOrdersFatafatStatuses;
	}

	@Expose
	@SerializedName("recent_orders_possible_fatafat_status")
	private ArrayList<String> recentOrdersFatafatStatuses = new ArrayList<>();


	public ArrayList<String> getRecentOrdersPossibleStatuses() {
		return recentOrdersPossibleStatuses;
	}

	/**
	 * A single history entry. It is a non-static inner class, and every nested model below is
	 * declared the same way.
	 */
	public class Datum {

		@Expose
		@SerializedName("order_tracking_index")
		private Integer orderTrackingIndex;

		@SerializedName("is_paid")
		private int paid;

		@Expose
		@SerializedName("order_status_int")
		private Integer orderStatusInt;

		@Expose
		@SerializedName("order_status")
		private String orderStatus;

		@Expose
		@SerializedName("order_status_color")
		private String orderStatusColor;

		@Expose
		@SerializedName("order_time")
		private String orderTime;

		/**
		 * Stored as an int, but getPendingFeedback exposes it as a boolean.
		 */
		@Expose
		@SerializedName("pending_feedback")
		private int pendingFeedback;

		@Expose
		@SerializedName("order_delivery_time")
		private String orderDeliveryTime;

		@Expose
		@SerializedName("feedback_info")
		private LoginResponse.FeedbackData feedbackInfo;

		@Expose
		@SerializedName("cancellable")
		private int cancellable;

		@Expose
		@SerializedName("can_reorder")
		private int canReorder;

		@Expose
		@SerializedName("charges")
		private List<Charges> charges;

		@Expose
		@SerializedName("is_corporate")
		private String isCorporate;

		@Expose
		@SerializedName("order_items")
		private List<OrderItem> orderItems;
		@Expose
		@SerializedName("autos_status")
		private Integer autosStatus;

		@Expose
		@SerializedName("autos_status_color")
		private String autosStatusColor;

		@Expose
		@SerializedName("autos_status_text")
		private String autosStatusText;

		@Expose
		@SerializedName("show_cancellation_reasons")
		private Integer showCancellationReasons;


		@SerializedName("currency")
		private String currency;

		@Expose
		@SerializedName("order_adjustment")
		private double orderAdjustment;

		@SerializedName("distance_unit")
		private String distanceUnit;

		@SerializedName("delivery_charges")
		private double deliveryCharges;

		@SerializedName("fugu_channel_id")
		private String fuguChannelId;

		@Expose
		@SerializedName("delivery_address_type")
		private String deliveryAddressType;

		@SerializedName("fugu_channel_name")
		private String fuguChannelName;

		@SerializedName("fugu_tags")
		private ArrayList<String> fuguTags;

		@Expose
		@SerializedName("wallet_deducted")
		private double walletDeducted;

		@Expose
		@SerializedName("jugnoo_deducted")
		private double jugnooDeducted;

		@SerializedName("card_details")
		private List<CardDetails> cardDetails;

		/**
		 * Has no getter in this class and is package-private. Each map in the list holds named
		 * amounts as Double values.
		 */
		@SerializedName("charges_break_down")
		ArrayList<HashMap<String, Double>> chargesBreakDown;

		@Expose
		@SerializedName("other_payment_mode_text")
		private String otherPaymentModeText;

		@Expose
		@SerializedName("date")
		private String date;
		@Expose
		@SerializedName("from_address")
		private String fromAddress;
		@Expose
		@SerializedName("from_latitude")
		private double fromLatitude;
		@Expose
		@SerializedName("from_longitude")
		private double fromLongitude;
		@Expose
		@SerializedName("to_address")
		private String toAddress;
		@Expose
		@SerializedName("to_latitude")
		private double toLatitude;
		@Expose
		@SerializedName("to_longitude")
		private double toLongitude;
		@Expose
		@SerializedName("driver_id")
		private String driverId;
		@Expose
		@SerializedName("restaurant_address")
		private String restaurantAddress;
		@Expose
		@SerializedName("job_address")
		private String jobAddress;
		@Expose
		@SerializedName("job_description")
		private String jobDescription;
		@Expose
		@SerializedName("driver_name")
		private String driverName;
		@Expose
		@SerializedName("deliveries")
		private ArrayList<Deliveries> deliveries;
		@Expose
		@SerializedName("order_created_at")
		private String orderCreatedAt;
		@Expose
		@SerializedName("ride_type")
		private Integer rideType;


		@Expose
		@SerializedName("job_time")
		private String jobTime;

		@Expose
		@SerializedName("engagement_id")
		private Integer engagementId;

		@Expose
		@SerializedName("phone_no")
		private String phoneNo;

		@Expose
		@SerializedName("job_pickup_datetime")
		private String jobPickupDatetime;

		@Expose
		@SerializedName("job_delivery_datetime")
		private String jobDeliveryDatetime;

		@Expose
		@SerializedName("job_status")
		private int jobStatus;
		@Expose
		@SerializedName("job_id")
		private int jobId;

		@Expose
		@SerializedName("fields")
		private ProsOrderStatusResponse.Fields prosFields;

		@Expose
		@SerializedName("delivery_address")
		private String deliveryAddress;

		@Expose
		@SerializedName("restaurant_name")
		private String restaurantName;

		@Expose
		@SerializedName("support_number")
		private String supportNumber;

		public Integer getEngagementId() {
			return engagementId;
		}

		public String getSupportNumber() {
			return supportNumber;
		}

		// Falls back to the support number when no phone number is given
		public String getPhoneNo() {
			if (phoneNo == null || phoneNo.equalsIgnoreCase("")) {
				// This can still return null if support_number was absent too.
				return getSupportNumber();
			}
			return phoneNo;
		}

		@Expose
		@SerializedName("expected_delivery_date")
		private String expectedDeliveryDate;
		@Expose
		@SerializedName("distance")
		private Double distance;
		@Expose
		@SerializedName("order_id")
		private Integer orderId;
		@Expose
		@SerializedName("store_id")
		private Integer storeId;
		@Expose
		@SerializedName("amount")
		private double amount;
		@Expose
		@SerializedName("address_id")
		private Integer addressId;
		@Expose
		@SerializedName("client_id")
		private String clientId;
		@Expose
		@SerializedName("order_amount")
		private double orderAmount;
		@Expose
		@SerializedName("details")
		private String details;
		@Expose
		@SerializedName("discounted_amount")
		private double discountedAmount;
		@Expose
		@SerializedName("live_tracking")
		private LiveTracking liveTracking;
		@Expose
		@SerializedName("vehicle_info")
		private VehicleInfo vehicleInfo;
		@SerializedName("status")
		private int status;
		@Expose
		@SerializedName("payable_amount")
		private double payableAmount;
		@Expose
		@SerializedName("note")
		private String note;
		@Expose
		@SerializedName("sub_total")
		private double subTotal;
		@Expose
		@SerializedName("refund_amount")
		private double refundAmount;
		@Expose
		@SerializedName("payment_mode")
		private Integer paymentMode;
		@Expose
		@SerializedName("pickup_address")
		private String pickupAddress;
		@Expose
		@SerializedName("end_time")
		private String endTime;
		@Expose
		@SerializedName("delivery_time")
		private String deliveryTime;
		@Expose
		@SerializedName("is_cancelled_ride")
		private Integer isCancelledRide;

		@Expose
		@SerializedName("vehicle_type")
		private Integer vehicleType;

		@Expose
		@SerializedName("support_category")
		private Integer supportCategory;

		public Integer getSupportCategory() {
			// Gives 0 when support_category was missing, so callers can compare against an int
			// without a null check.
			return supportCategory!=null?supportCategory:0;
		}

		@Expose
		@SerializedName("restaurant_phone_no")
		private String restaurantPhoneNo;

		public String getExpectedDeliveryDate() {
			return expectedDeliveryDate;
		}

		public LoginResponse.FeedbackData getFeedbackInfo() {
			return feedbackInfo;
		}

		public String getToAddress() {
			return toAddress;
		}

		public ProsOrderStatusResponse.Fields getProsFields() {
			return prosFields;
		}

		public double getToLatitude() {
			return toLatitude;
		}

		public String getFromAddress() {
			return fromAddress;
		}

		public double getToLongitude() {
			return toLongitude;
		}

		public double getFromLatitude() {
			return fromLatitude;
		}

		public Integer getVehicleType() {
			return vehicleType;
		}

		public double getFromLongitude() {
			return fromLongitude;
		}

		public double getWalletDeducted() {
			return walletDeducted;
		}

		public String getFuguChannelId() {
			return fuguChannelId;
		}

		public boolean getPendingFeedback() {
			// True only for exactly 1. Any other value, such as 0 or 2, gives false.
			return pendingFeedback == 1 ;
		}

		public String getFuguChannelName() {
			return fuguChannelName;
		}

		/**
		 * The one setter in Datum. It overrides the cancellable value read from JSON, and
		 * getCancellable then returns the new value.
		 */
		public void setCancellable(int cancellable){
			this.cancellable = cancellable ;
 		}

		public ArrayList<String> getFuguTags() {
			return fuguTags;
		}

		@SerializedName("category")
		private int category;

		public String getHistoryIcon() {
			return historyIcon;
		}

		@Expose
		@SerializedName("history_icon")
		private String historyIcon;

		public String getIconSet() {
			return iconSet;
		}

		@Expose
		@SerializedName("icon_set")
		private String iconSet;

		@Expose
		@SerializedName("user_images")
		private OrderImageTypes userImages;

		public OrderImageTypes getUserImages() {
			return userImages;
		}

		public Integer getIsCancelledRide() {
			return isCancelledRide;
		}

		public int getPaid() {
			return paid;
		}

		public String getJobAddress() {
			return jobAddress;
		}

		public int getJobId() {
			return jobId;
		}

		// Only the part before the first ": " separator
		public String getJobDescription() {
			// The ": " pattern is passed to String.split as a regex. "Plumbing: leak under sink"
			// gives "Plumbing", and a string with no separator comes back whole. A null
			// job_description makes this throw NullPointerException, and getProductNameAndAmount
			// depends on this call.
			return jobDescription.split("\\:\\ ")[0];
		}

		public int getJobStatus() {
			return jobStatus;
		}

		/**
		 * Returns a colour resource id, not a colour value. Red is used for FAILED, CANCEL,
		 * DELETED and IGNORED. Every other jobStatus gets green, including 0 when job_status was
		 * missing.
		 */
		public int getStatusColor() {

			if (jobStatus == ProsOrderStatus.FAILED.getOrdinal() || jobStatus == ProsOrderStatus.CANCEL.getOrdinal()
					|| jobStatus == ProsOrderStatus.DELETED.getOrdinal() || jobStatus == ProsOrderStatus.IGNORED.getOrdinal()) {
				return R.color.red_status;
			} else {
				return R.color.green_status;
			}
		}

		public String getJobTime() {
			return jobTime;
		}

		public double getJugnooDeducted() {
			return jugnooDeducted;
		}

		public LiveTracking getLiveTracking() {
			return liveTracking;
		}

		public String getNote() {
			return note;
		}

		public double getOrderAdjustment() {
			return orderAdjustment;
		}

		public double getOrderAmount() {
			return orderAmount;
		}

		public Integer getAddressId() {
			// A missing address_id reads as 0 instead of null.
			if(addressId == null){
				return 0;
			}
			return addressId;
		}

		public Integer getOrderId() {
			return orderId;
		}

		public double getAmount() {
			return amount;
		}

		public List<OrderItem> getOrderItems() {
			return orderItems;
		}

		public Integer getAutosStatus() {
			return autosStatus;
		}

		public String getOrderStatus() {
			return orderStatus;
		}

		public String getAutosStatusColor() {
			return autosStatusColor;
		}

		public String getOrderStatusColor() {
			return orderStatusColor;
		}

		public String getAutosStatusText() {
			return autosStatusText;
		}

		public int getStatus() {
			return status;
		}


		@SerializedName("bill_summary")
		private ArrayList<BillSummaryModel> billSummary;

		public ArrayList<BillSummaryModel> getBillSummary() {
			return billSummary;
		}

		public Integer getOrderStatusInt() {
			return orderStatusInt;
		}

		public int getCanReorder() {
			return canReorder;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public int getCancellable() {
			return cancellable;
		}

		public Integer getOrderTrackingIndex() {
			return orderTrackingIndex;
		}

		public List<CardDetails> getCardDetails() {
			return cardDetails;
		}

		public String getOtherPaymentModeText() {
			return otherPaymentModeText;
		}

		public int getCategory() {
			return category;
		}

		public double getPayableAmount() {
			return payableAmount;
		}

		public List<Charges> getCharges() {
			return charges;
		}

		public Integer getPaymentMode() {
			return paymentMode;
		}


		/**
		 * The createdAt field behind this getter is declared near the end of Datum.
		 */
		public String getCreatedAt() {
			return createdAt;
		}

		public String getCurrency() {
			return currency;
		}

		public String getPickupAddress() {
			return pickupAddress;
		}

		@SerializedName("currency_code")
		private String currencyCode;

		public String getCurrencyCode() {
			return currencyCode;
		}

		// Product name and amount, taken from the custom fields when present
		public Pair<String, String> getProductNameAndAmount() {
			// Starts from the shortened job description and an empty amount, then scans the custom
			// fields. A "product_name" label replaces the description with that field's data. A
			// "job_amount" label with a non-empty value sets the amount. A later match overwrites
			// an earlier one. For example, custom fields product_name with data "Sofa clean" and
			// job_amount with value "499" give ("Sofa clean", "499"). With no fields, the result
			// is (shortened description, "").
			String description = getJobDescription();
			ProsOrderStatusResponse.Fields fields = getProsFields();
			String amount = "";
			if (fields != null) {
				for (ProsOrderStatusResponse.CustomField field : getProsFields().getCustomFields()) {
					if (field.getLabel().equalsIgnoreCase("product_name")) {
						description = field.getData();
					} else if (field.getLabel().equalsIgnoreCase("job_amount") && !TextUtils.isEmpty(field.getValue())) {
						amount = field.getValue();
					}
				}
			}

			return new Pair<>(description, amount);
		}

		public String getDate() {
			return date;
		}

		public Integer getProductType() {
			return productType;
		}

		public String getDeliveryAddress() {
			return deliveryAddress;
		}

		public double getRefundAmount() {
			return refundAmount;
		}

		public String getDeliveryAddressType() {
			// Substitutes "" for null, so callers can compare or display it directly.
			return deliveryAddressType == null ? "" : deliveryAddressType;
		}

		public String getRestaurantAddress() {
			return restaurantAddress;
		}

		public String getDeliveryTime() {
			return deliveryTime;
		}

		public String getRestaurantName() {
			return restaurantName;
		}

		public String getDetails() {
			return details;
		}

		public String getRestaurantPhoneNo() {
			return restaurantPhoneNo;
		}

		@Expose
		@SerializedName("discount")
		private double discount;

		/**
		 * The primitive discount is boxed here, so this never returns null. A missing key reads as
		 * 0.0.
		 */
		public Double getDiscount() {
			return discount;
		}

		@Expose
		@SerializedName("ride_time")
		private Double rideTime;

		/**
		 * Unlike getDiscount, this can return null because rideTime is a boxed Double.
		 */
		public Double getRideTime() {
			return rideTime;
		}

		public double getDiscountedAmount() {
			return discountedAmount;
		}

		public Integer getRideType() {
			return rideType;
		}

		public Double getDistance() {
			return distance;
		}

		public Integer getShowCancellationReasons() {
			// Writes the default of 0 back into the field, so later reads see 0 without checking
			// again.
			if (this.showCancellationReasons == null) {
				this.showCancellationReasons = 0;
			}
			return showCancellationReasons;
		}

		public String getDistanceUnit() {
			return distanceUnit;
		}

		@Expose
		@SerializedName("start_time")
		private String startTime;


		public String getStartTime() {
			return startTime;
		}

		public String getDriverName() {
			return driverName;
		}

		@Expose
		@SerializedName("product_type")
		private Integer productType;

		public Integer getStoreId() {
			return storeId;
		}

		public String getDropAddress() {
			return dropAddress;
		}

		@Expose
		@SerializedName("drop_address")
		private String dropAddress;

		// Builds discount entries from the card details, summing amounts of equal types
		public ArrayList<DiscountType> getDiscountTypes() {
			ArrayList<DiscountType> discountTypes = new ArrayList<>();
			if (getCardDetails() != null) {
				for (int i = 0; i < getCardDetails().size(); i++) {
					// The label comes from WalletCore.getPaymentOptionName for the card's payment
					// option, using the application instance as context. The amount and id come
					// from the same card entry.
					DiscountType discountType = new DiscountType(WalletCore.getPaymentOptionName(MyApplication.getInstance(),
							getCardDetails().get(i).getPaymentOption()),
							getCardDetails().get(i).getAmount(), getCardDetails().get(i).getId());

					// Entries with a zero or negative amount are skipped, so they never appear in
					// the list.
					if(discountType.amount > 0){
						// Matching relies on DiscountType.equals. When an entry equal to this one
						// is already in the list, its amount is increased rather than a second
						// entry being added. For example, two equal entries with amounts 50 and 30
						// end up as one entry of 80.
						int index = discountTypes.indexOf(discountType);
						if(index > -1){
							discountTypes.get(index).setAmount(discountTypes.get(index).getAmount() + discountType.amount);
						}else{
							discountTypes.add(discountType);
						}
					}

				}
			}
			// Returns an empty list when card_details is null or has no positive amounts.
			return discountTypes;
		}

		public String getEndTime() {
			return endTime;
		}

		@Expose
		@SerializedName("created_at")
		private String createdAt;

		public double getSubTotal() {
			return subTotal;
		}
	}

	/**
	 * One line item of an order, with its quantity, name, amounts, cancellation marker and
	 * customisations string.
	 */
	public class OrderItem {

		@Expose
		@SerializedName("sub_item_id")
		private Integer subItemId;
		@Expose
		@SerializedName("item_quantity")
		private Integer itemQuantity;
		@Expose
		@SerializedName("item_name")
		private String itemName;
		/**
		 * Boxed, so getItemAmount can return null when item_amount is absent. itemUnitPrice is
		 * primitive and defaults to 0.0.
		 */
		@Expose
		@SerializedName("item_amount")
		private Double itemAmount;
		@Expose
		@SerializedName("item_unit_price")
		private double itemUnitPrice;
		@Expose
		@SerializedName("item_cancelled")
		private Integer itemCancelled;
		@Expose
		@SerializedName("customisations")
		private String customisations;

		public String getCustomisations() { return customisations; }

		public Double getItemAmount() {
			return itemAmount;
		}

		public Integer getItemCancelled() {
			// A missing item_cancelled reads as 0.
			return itemCancelled == null ? 0 : itemCancelled;
		}

		public String getItemName() {
			return itemName;
		}

		public Integer getItemQuantity() {
			return itemQuantity;
		}

		public double getItemUnitPrice() {
			return itemUnitPrice;
		}

	}

	/**
	 * Holds only the vehicle image string read from "image". This class has no getter for it.
	 */
	public class VehicleInfo {

		@Expose
		@SerializedName("image")
		private String vehicleImage;

	}

	/**
	 * One image attached to an order. The deliveryId, orderId, type and source values come from
	 * JSON.
	 */
	public class OrderImages {
		@Expose
		@SerializedName("delivery_id")
		private int deliveryId;

		@Expose
		@SerializedName("image")
		private String image;

		public int getPosition() {
			return position;
		}

		/**
		 * Carries no JSON annotation, so under expose-only Gson settings it is set only through
		 * setPosition.
		 */
		private int position;

		@Expose
		@SerializedName("order_id")
		private int orderId;

		@Expose
		@SerializedName("type")
		private int type;

		@Expose
		@SerializedName("source")
		private int source;

		public int getDeliveryId() {
			return deliveryId;
		}

		public String getImage() {
			return image;
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}

	/**
	 * Groups order images by the "delivery" and "pickup" keys. Either list is null when its key is
	 * absent.
	 */
	public class OrderImageTypes {
		@Expose
		@SerializedName("delivery")
		private ArrayList<OrderImages> deliveryImages;

		@Expose
		@SerializedName("pickup")
		private ArrayList<OrderImages> pickupImages;

		public ArrayList<OrderImages> getDeliveryImages() {
			return deliveryImages;
		}

		public ArrayList<OrderImages> getPickupImages() {
			return pickupImages;
		}
	}

	/**
	 * Live tracking data for an order: the driver's phone, the pickup and delivery coordinates,
	 * and int switches for showing the route and the tracking view.
	 */
	public class LiveTracking {

		@Expose
		@SerializedName("driver_phone_no")
		private String driverPhoneNo;

		@Expose
		@SerializedName("pickup_latitude")
		private double pickupLatitude;

		@Expose
		@SerializedName("pickup_longitude")
		private double pickupLongitude;

		/**
		 * An int switch rather than a boolean. Callers read the raw number through
		 * getShowDeliveryRoute, and it is 0 when the key is missing.
		 */
		@Expose
		@SerializedName("show_delivery_route")
		private int showDeliveryRoute;

		@Expose
		@SerializedName("delivery_id")
		private int deliveryId;

		@Expose
		@SerializedName("delivery_longitude")
		private double deliveryLongitude;

		@Expose
		@SerializedName("delivery_latitude")
		private double deliveryLatitude;

		@Expose
		@SerializedName("show_live_tracking")
		private int showLiveTracking;

		/**
		 * The track_delivery_message text has no getter in this class.
		 */
		@Expose
		@SerializedName("track_delivery_message")
		private String trackDeliveryMessage;

		public int getDeliveryId() {
			return deliveryId;
		}

		public double getDeliveryLatitude() {
			return deliveryLatitude;
		}

		public double getDeliveryLongitude() {
			return deliveryLongitude;
		}

		public String getDriverPhoneNo() {
			return driverPhoneNo;
		}

		public double getPickupLatitude() {
			return pickupLatitude;
		}

		public double getPickupLongitude() {
			return pickupLongitude;
		}

		public int getShowDeliveryRoute() {
			return showDeliveryRoute;
		}

		public int getShowLiveTracking() {
			return showLiveTracking;
		}
	}

}
