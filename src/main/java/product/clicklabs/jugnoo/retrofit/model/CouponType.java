package product.clicklabs.jugnoo.retrofit.model;

/**
 * Where a coupon applies ("coupon_type"), as bits: 1 pickup, 2 drop; 0 is a coupon with no place.
 */
public enum CouponType {
	/**
	 * There is no constant for 1 (pickup) or 0. 3 sets both bits: 1 | 2.
	 */
	DROP_BASED(2),
	PICKUP_DROP_BASED(3);

	private final int type;

	CouponType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
