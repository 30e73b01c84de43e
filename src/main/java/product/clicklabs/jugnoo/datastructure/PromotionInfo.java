package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/** A promotion of a store, sent with an order by its id ("order_offer_id"). */
public class PromotionInfo extends PromoCoupon {

	/**
	 * Read from "promo_id", not "id".
	 */
	@SerializedName("promo_id")
	private int id;

	@Override
	public int getId() {
		return id;
	}
}
