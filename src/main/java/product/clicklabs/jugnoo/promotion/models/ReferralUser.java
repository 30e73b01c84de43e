package product.clicklabs.jugnoo.promotion.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user the customer referred, as the server lists them: the name, when they joined (UTC; none
 * yet for a pending referral) and what the referral earned.
 */
public class ReferralUser {

	@Expose
	@SerializedName("name")
	private String name;

	/**
	 * This is the server's text. A pending referral has none, so callers must allow for null.
	 */
	@Expose
	@SerializedName("date")
	private String date;

	@Expose
	@SerializedName("amount")
	private double amount;

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public double getAmount() {
		return amount;
	}
}
