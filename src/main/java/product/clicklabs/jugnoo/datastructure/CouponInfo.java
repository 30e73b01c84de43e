package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/** A coupon in the rider's account, sent to the server by its account id ("coupon_to_apply"). */
public class CouponInfo extends PromoCoupon {

	@SerializedName("account_id")
	private int id;

	public CouponInfo() {
	}

	/** A coupon made by the app, such as the "no coupon" choice (id -1). */
	public CouponInfo(int id, String title) {
		this.id = id;
		setTitle(title);
	}

	/**
	 * Overrides PromoCoupon's getId, so a CouponInfo handled as a PromoCoupon answers with its
	 * account id.
	 */
	@Override
	public int getId() {
		return id;
	}
}
