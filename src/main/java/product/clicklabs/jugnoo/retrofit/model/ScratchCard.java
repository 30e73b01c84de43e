package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /customer/scratch_coupon: so far only the common status fields (flag, message,
 * error) of FeedCommonResponse.
 */
public class ScratchCard extends FeedCommonResponse {
}
