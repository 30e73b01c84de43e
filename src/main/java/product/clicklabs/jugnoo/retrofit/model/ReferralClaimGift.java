package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /fetch_referee_user_details: so far only the common status fields (flag, message,
 * error) of FeedCommonResponse.
 */
public class ReferralClaimGift extends FeedCommonResponse {
}
