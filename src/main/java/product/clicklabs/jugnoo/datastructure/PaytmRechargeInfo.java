package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * Money someone sent to the rider's Paytm wallet, as the push telling of it gives it: the
 * transfer, who sent it and how much.
 */
public class PaytmRechargeInfo {

	@SerializedName("transfer_id")
	private String transferId;
	@SerializedName("sender_name")
	private String senderName;
	@SerializedName("sender_phone")
	private String senderPhone;
	@SerializedName("amount")
	private String amount;

	public String getTransferId() {
		return transferId;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderPhone() {
		return senderPhone;
	}

	public String getAmount() {
		return amount;
	}
}
