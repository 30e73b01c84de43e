package com.jugnoo.pay.models;

import com.mimevo.feed.models.FeedCommonResponse;

/** The answer of telling the server an order's payment: ACTION_COMPLETE once it is paid. */
public class SendMoneyCallbackResponse extends FeedCommonResponse {
}
