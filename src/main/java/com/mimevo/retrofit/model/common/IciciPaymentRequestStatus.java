package com.mimevo.retrofit.model.common;

import com.google.gson.annotations.SerializedName;
import com.mimevo.enums.IciciPaymentOrderStatus;
import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of asking for an order's ICICI UPI payment status: the order's status as the store
 * numbers it (menus orders apart) and the text to show the rider.
 */
public class IciciPaymentRequestStatus extends FeedCommonResponse {

	@SerializedName("status")
	private int status;
	@SerializedName("is_menus")
	private boolean isMenus;
	@SerializedName("toast_message")
	private String toastMessage;

	public IciciPaymentOrderStatus getStatus() {
		// Passes timedOut false, so a pending answer stays pending here.
		return toOrderStatus(isMenus, status, false);
	}

	public String getToastMessage() {
		return toastMessage;
	}

	/**
	 * The payment outcome of an order status: 0 pending, 1 paid (a menus order: processed by the
	 * vendor), 2 failed, 3 expired, 4 cancelled, and for menus 5 completed. A pending one whose
	 * time has run out (timedOut) counts as expired.
	 */
	public static IciciPaymentOrderStatus toOrderStatus(boolean isMenus, Integer status, boolean timedOut) {
		switch (status) {
			case 1:
				return isMenus ? IciciPaymentOrderStatus.PROCESSED : IciciPaymentOrderStatus.SUCCESSFUL;
			case 2:
				return IciciPaymentOrderStatus.FAILURE;
			case 3:
				return IciciPaymentOrderStatus.EXPIRED;
			case 4:
				return IciciPaymentOrderStatus.CANCELLED;
			// A non-menus 5 has no return and falls through to default, so it reads as pending, or
			// expired once timed out.
			case 5:
				if (isMenus) {
					return IciciPaymentOrderStatus.COMPLETED;
				}
			// 0 and any number not listed land here.
			default:
				return timedOut ? IciciPaymentOrderStatus.EXPIRED : IciciPaymentOrderStatus.PENDING;
		}
	}
}
