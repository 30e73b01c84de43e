package product.clicklabs.jugnoo.promotion.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A reward the rider won on a ride, pushed when the ride ends; the home screen shows it as a
 * scratch card after the ride summary.
 */
public class Promo implements Serializable {

	/**
	 * Promo is Serializable because RewardsDialog passes it in fragment arguments.
	 */
	@SerializedName("promo_id")
	private int promoId;
	/** What was won, as the rider reads it, e.g. "50 cashback". */
	@SerializedName("title")
	private String title;

	/**
	 * This id is sent back as promo_id when the reward is claimed.
	 */
	public int getPromoId() {
		return promoId;
	}

	public String getTitle() {
		return title;
	}
}
