package product.clicklabs.jugnoo.promotion.models;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /fetch_customer_referral_info: so far only the common status fields (flag,
 * message, error) of FeedCommonResponse.
 */
public class ReferralTxnResponse extends FeedCommonResponse {
}
