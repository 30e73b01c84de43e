package com.mimevo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /purchase_subscription, /upgrade_subscription and /renew_subscription: so far only
 * the common status fields (flag, message, error) of FeedCommonResponse.
 */
public class PurchaseSubscriptionResponse extends FeedCommonResponse {
}
