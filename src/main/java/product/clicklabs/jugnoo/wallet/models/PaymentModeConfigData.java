package product.clicklabs.jugnoo.wallet.models;

import com.google.gson.annotations.SerializedName;

/**
 * One payment mode as the server configures it for the rider: which {@code PaymentOption} (its
 * ordinal), whether it is offered (enabled == 1) and, for a card, the last digits of the card saved.
 * The sign-in answer lists them in the order the payment screens show them
 * ("payment_mode_config_data").
 */
public class PaymentModeConfigData {

	@SerializedName("payment_option")
	private int paymentOption;
	@SerializedName("enabled")
	private int enabled;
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
}
