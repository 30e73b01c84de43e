package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /customer/fetch_user_address and /v2/add_home_and_work_address: so far only the
 * common status fields (flag, message, error) of FeedCommonResponse.
 */
public class FetchUserAddressResponse extends FeedCommonResponse {
}
