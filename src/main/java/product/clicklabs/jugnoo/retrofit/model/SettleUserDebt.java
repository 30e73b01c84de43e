package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The typed answer of the many calls whose callers read the raw body themselves (rate driver, add
 * drop location, profile, wallet...): so far only the common status fields (flag, message, error)
 * of FeedCommonResponse.
 */
public class SettleUserDebt extends FeedCommonResponse {
}
