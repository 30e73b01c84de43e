package com.jugnoo.pay.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * What a payment gateway told of a payment (its transaction, status and code), sent on to the
 * server as the order's payment message: toString() is its JSON.
 */
public class MessageRequest {

	@SerializedName("txn_id")
	private final String txnId;
	@SerializedName("status")
	private final String status;
	@SerializedName("response_code")
	private final String responseCode;

	public MessageRequest(String txnId, String status, String responseCode) {
		this.txnId = txnId;
		this.status = status;
		this.responseCode = responseCode;
	}

	@Override
	public String toString() {
		// Gson leaves out null fields by default, so a gateway answer without a code sends no
		// response_code key.
		return new Gson().toJson(this);
	}
}
