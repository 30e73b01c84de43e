package product.clicklabs.jugnoo.home.trackinglog;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /customer/fetch_ride_log: so far only the common status fields (flag, message,
 * error) of FeedCommonResponse.
 */
public class TrackingLogReponse extends FeedCommonResponse {
}
