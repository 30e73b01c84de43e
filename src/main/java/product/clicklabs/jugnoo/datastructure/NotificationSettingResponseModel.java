package product.clicklabs.jugnoo.datastructure;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /integrated_fetch_push_preference: so far only the common status fields (flag,
 * message, error) of FeedCommonResponse.
 */
public class NotificationSettingResponseModel extends FeedCommonResponse {
}
