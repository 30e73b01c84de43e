package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /customer/show_rate_card: so far only the common status fields (flag, message,
 * error) of FeedCommonResponse.
 */
public class FareDetailsResponse extends FeedCommonResponse {
}
