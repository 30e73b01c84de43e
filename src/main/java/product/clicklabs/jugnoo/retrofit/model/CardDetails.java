package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One payment of a history entry's "card_details": the amount paid through one payment option
 * (a PaymentOption ordinal), and the card it went on when the option is a card.
 */
public class CardDetails {

	@Expose
	@SerializedName("payment_option")
	private int paymentOption;

	@Expose
	@SerializedName("amount")
	private double amount;

	/**
	 * Null when the answer has no card_id, as for payment options that are not cards.
	 */
	@Expose
	@SerializedName("card_id")
	private String id;

	public int getPaymentOption() {
		return paymentOption;
	}

	public double getAmount() {
		return amount;
	}

	public String getId() {
		return id;
	}
}
