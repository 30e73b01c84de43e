package product.clicklabs.jugnoo.stripe.model;

import com.google.gson.annotations.SerializedName;

/** A card the rider saved with the card gateway (Stripe, Paystack): its id and how to show it. */
public class StripeCardData {

	@SerializedName("card_id")
	private String cardId;
	@SerializedName("last_4")
	private String last4;
	@SerializedName("brand")
	private String brand;

	public String getCardId() {
		return cardId;
	}

	/** "Visa **** 4242". */
	public String getDisplayText() {
		// Without a brand the text is just "**** 4242".
		return (brand == null ? "" : brand + " ") + "**** " + last4;
	}
}
