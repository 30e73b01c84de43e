package product.clicklabs.jugnoo.rentals.models;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /app_get_lock_status: so far only the common status fields (flag, message, error)
 * of FeedCommonResponse.
 */
public class GetLockStatusResponse extends FeedCommonResponse {
}
