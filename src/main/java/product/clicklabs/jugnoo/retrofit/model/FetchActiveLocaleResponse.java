package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /fetch_active_locales: so far only the common status fields (flag, message, error)
 * of FeedCommonResponse.
 */
public class FetchActiveLocaleResponse extends FeedCommonResponse {
}
