package product.clicklabs.jugnoo.wallet.models;

import com.google.gson.annotations.SerializedName;

/**
 * One payment mode as the server configures it for the rider: which {@code PaymentOption} (its
 * ordinal) and whether it is offered (enabled == 1). The sign-in answer lists them in the order the
 * payment screens show them ("payment_mode_config_data").
 */
public class PaymentModeConfigData {

	@SerializedName("payment_option")
	private int paymentOption;
	@SerializedName("enabled")
	private int enabled;

	public int getPaymentOption() {
		return paymentOption;
	}

	public int getEnabled() {
		return enabled;
	}
}
