package product.clicklabs.jugnoo.promotion.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One referral earning as the server lists it: what it was for, when (UTC) and how much.
 */
public class ReferralTxn {

	@Expose
	@SerializedName("text")
	private String text;

	@Expose
	@SerializedName("date")
	private String date;

	/**
	 * A missing amount reads as 0. The date is kept as the server's text and is not parsed here.
	 */
	@Expose
	@SerializedName("amount")
	private double amount;

	public String getText() {
		return text;
	}

	public String getDate() {
		return date;
	}

	public double getAmount() {
		return amount;
	}
}
