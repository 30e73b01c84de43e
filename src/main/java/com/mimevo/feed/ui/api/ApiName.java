package com.mimevo.feed.ui.api;

/**
 * The server calls made through ApiCommon.
 */
public enum ApiName {
	/**
	 * Each constant needs its own case in ApiCommon.call before it can be sent.
	 */
	RENTALS_UPDATE_LOCK_STATUS,
	RENTALS_GET_LOCK_STATUS,
	CANCEL_BID,
	SELECT_BID,
	INITIATE_RIDE_END_PAYMENT
}
