package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /leaderboard/referrals/get_leaderboards: so far only the common status fields
 * (flag, message, error) of FeedCommonResponse.
 */
public class LeaderboardResponse extends FeedCommonResponse {
}
