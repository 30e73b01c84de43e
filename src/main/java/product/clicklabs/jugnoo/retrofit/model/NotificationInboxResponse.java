package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /fetch_pushes_for_user and /update_push_preference: so far only the common status
 * fields (flag, message, error) of FeedCommonResponse.
 */
public class NotificationInboxResponse extends FeedCommonResponse {
}
