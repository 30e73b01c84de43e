/*
 * Holds a rider's payment modes, wallet balance and balance limit as Gson reads them from the JSON
 * keys named on each field. The getters and setters read and replace the fields directly.
 */
package product.clicklabs.jugnoo.wallet.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The rider's payment modes with the app's wallet balance and its limit, as an order's answer tells. */
public class PaymentInfo {

	@SerializedName("payment_modes")
	private ArrayList<PaymentModeConfigData> paymentModes = new ArrayList<>();
	@SerializedName("balance")
	private double balance;
	@SerializedName("balance_limit")
	private double balanceLimit;

	public ArrayList<PaymentModeConfigData> getPaymentModes() {
		return paymentModes;
	}

	public void setPaymentModes(ArrayList<PaymentModeConfigData> paymentModes) {
		// Keeps the caller's list itself, not a copy.
		this.paymentModes = paymentModes;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public double getBalanceLimit() {
		return balanceLimit;
	}

	public void setBalanceLimit(double balanceLimit) {
		this.balanceLimit = balanceLimit;
	}
}
