package product.clicklabs.jugnoo.datastructure;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /get_coupons_and_promotions: so far only the common status fields (flag, message,
 * error) of FeedCommonResponse.
 */
public class PromCouponResponse extends FeedCommonResponse {
}
