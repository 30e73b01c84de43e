package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /initiate_ride_end_payment: so far only the common status fields (flag, message,
 * error) of FeedCommonResponse.
 */
public class PaymentResponse extends FeedCommonResponse {
}
