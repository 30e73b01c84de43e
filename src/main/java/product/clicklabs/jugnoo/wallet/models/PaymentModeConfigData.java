package product.clicklabs.jugnoo.wallet.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.stripe.model.StripeCardData;

/**
 * One payment mode as the server configures it for the rider: which {@code PaymentOption} (its
 * ordinal), whether it is offered (enabled == 1) and, for a card, the last digits of the card saved.
 * The sign-in answer lists them in the order the payment screens show them
 * ("payment_mode_config_data").
 */
public class PaymentModeConfigData {

	/**
	 * This is the PaymentOption's number, not its name, so it must match the option's position in
	 * that enum.
	 */
	@SerializedName("payment_option")
	private int paymentOption;
	/**
	 * A mode is offered only when this is 1. A reply without enabled leaves it at 0.
	 */
	@SerializedName("enabled")
	private int enabled;
	/**
	 * Null when the reply has no card_ending, and likewise for the other string fields here.
	 */
	@SerializedName("card_ending")
	private String cardEnding;

	public int getPaymentOption() {
		return paymentOption;
	}

	public int getEnabled() {
		return enabled;
	}

	public String getCardEnding() {
		return cardEnding;
	}

	/**
	 * Null when the reply sends no display_name.
	 */
	@SerializedName("display_name")
	private String displayName;
	/** A card mode's saved cards. */
	@SerializedName("cards")
	private ArrayList<StripeCardData> cards;
	/** ICICI UPI: the rider's saved UPI address, the merchant's, and a hint shown under them. */
	@SerializedName("upi_handle")
	private String upiHandle;
	@SerializedName("merchant_vpa")
	private String merchantVpa;
	@SerializedName("hint_text")
	private String hintText;

	public String getDisplayName() {
		return displayName;
	}

	public ArrayList<StripeCardData> getCards() {
		return cards;
	}

	public String getUpiHandle() {
		return upiHandle;
	}

	public String getMerchantVpa() {
		return merchantVpa;
	}

	public String getHintText() {
		return hintText;
	}
}
