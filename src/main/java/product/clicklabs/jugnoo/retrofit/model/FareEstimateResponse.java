package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /get_fare_estimate_with_new_drop_location: so far only the common status fields
 * (flag, message, error) of FeedCommonResponse.
 */
public class FareEstimateResponse extends FeedCommonResponse {
}
