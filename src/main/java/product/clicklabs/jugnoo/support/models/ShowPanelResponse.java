package product.clicklabs.jugnoo.support.models;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /show_panel and /get_ride_summary: so far only the common status fields (flag,
 * message, error) of FeedCommonResponse.
 */
public class ShowPanelResponse extends FeedCommonResponse {
}
