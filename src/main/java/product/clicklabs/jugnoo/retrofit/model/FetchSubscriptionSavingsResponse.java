package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /get_savings_meter_reading: so far only the common status fields (flag, message,
 * error) of FeedCommonResponse.
 */
public class FetchSubscriptionSavingsResponse extends FeedCommonResponse {
}
