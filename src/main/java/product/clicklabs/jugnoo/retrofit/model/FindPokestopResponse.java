package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /catch_em_all: so far only the common status fields (flag, message, error) of
 * FeedCommonResponse.
 */
public class FindPokestopResponse extends FeedCommonResponse {
}
