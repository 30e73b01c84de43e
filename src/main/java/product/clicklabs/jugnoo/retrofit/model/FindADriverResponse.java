package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /v2/customer/find_a_driver: so far only the common status fields (flag, message,
 * error) of FeedCommonResponse.
 */
public class FindADriverResponse extends FeedCommonResponse {
}
