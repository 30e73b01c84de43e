package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A discount the rider can apply to a ride or an order: a coupon or a promotion, told apart by
 * their classes. An id of -1 stands for none.
 */
public abstract class PromoCoupon {

	/**
	 * Subclasses may set it through setTitle.
	 */
	private String title;
	/** Where it applies: a CouponType value, 0 for anywhere. */
	@SerializedName("coupon_type")
	private int couponType;
	/** For a drop-based one, how far (metres) the drop may lie from one of its places; 0 or less for anywhere. */
	@SerializedName("drop_radius")
	private double dropRadius;
	/**
	 * Empty, not null, when the answer leaves it out.
	 */
	@SerializedName("drop_locations")
	private List<LatLngCoordinates> dropLocations = new ArrayList<>();
	/** The vehicle types it is good for; none named for every type. */
	@SerializedName("allowed_vehicles")
	private List<Integer> allowedVehicles;
	/** The operator it is good for; 0 for every operator. */
	@SerializedName("operator_id")
	private int operatorId;

	public abstract int getId();

	public String getTitle() {
		return title;
	}

	public int getCouponType() {
		return couponType;
	}

	public double getDropRadius() {
		return dropRadius;
	}

	public List<LatLngCoordinates> getDropLocations() {
		return dropLocations;
	}

	/**
	 * Whether it may be used for a ride of this vehicle type with this operator (the selected
	 * region's): the vehicle type must be among its allowed ones and the operator its own, unless
	 * it names none.
	 */
	public boolean matchesRideType(int vehicleType, int operatorId) {
		// With allowed vehicles [1, 2] and operator 0, vehicle type 3 fails, while type 1 with any
		// operator passes. With operator 5, only operator 5 passes.
		return (allowedVehicles == null || allowedVehicles.isEmpty() || allowedVehicles.contains(vehicleType))
				&& (this.operatorId == 0 || this.operatorId == operatorId);
	}

	@SerializedName("discount")
	private double discount;
	/** 1 when it can be applied to the order; otherwise invalidMessage tells why not. */
	@SerializedName("is_valid")
	private Integer isValid = 1;
	@SerializedName("invalid_message")
	private String invalidMessage;
	/** 1 for the one the server applies by itself. */
	@SerializedName("is_selected")
	private int isSelected;
	/**
	 * Only 1 counts as hidden.
	 */
	@SerializedName("is_hidden")
	private int isHidden;
	/** The code the rider typed to get it; null for one of the account. */
	@SerializedName("promo_code")
	private String promoCode;
	@SerializedName("master_coupon")
	private int masterCoupon;
	/** The PaymentOption ordinal the order must be paid by to get it; 0 for any. */
	@SerializedName("payment_option")
	private int paymentOption;

	protected void setTitle(String title) {
		this.title = title;
	}

	public double getDiscount() {
		return discount;
	}

	public Integer getIsValid() {
		return isValid;
	}

	public String getInvalidMessage() {
		return invalidMessage;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public boolean isHidden() {
		return isHidden == 1;
	}

	public boolean isPromoCode() {
		// An empty code counts the same as none.
		return promoCode != null && !promoCode.isEmpty();
	}

	public String getPromoCode() {
		return promoCode;
	}

	public int getMasterCoupon() {
		return masterCoupon;
	}

	public int getPaymentOption() {
		return paymentOption;
	}

	/** The same offer: of the same kind (coupon or promotion) and id. */
	public boolean matches(PromoCoupon other) {
		// The exact class must match. A coupon and a promotion with the same id are different
		// offers.
		return other != null && other.getClass() == getClass() && other.getId() == getId();
	}
}
