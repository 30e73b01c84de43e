package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /paystack/card/add: so far only the common status fields (flag, message, error) of
 * FeedCommonResponse.
 */
public class AddCardPayStackModel extends FeedCommonResponse {
}
