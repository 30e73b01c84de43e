package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /leaderboard/referrals/get_activity: so far only the common status fields (flag,
 * message, error) of FeedCommonResponse.
 */
public class LeaderboardActivityResponse extends FeedCommonResponse {
}
