package product.clicklabs.jugnoo.home.schedulerides;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /show_pickup_schedules and /remove_pickup_schedule: so far only the common status
 * fields (flag, message, error) of FeedCommonResponse.
 */
public class UpcomingRideResponse extends FeedCommonResponse {
}
