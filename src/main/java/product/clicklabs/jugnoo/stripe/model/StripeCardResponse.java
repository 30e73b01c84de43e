package product.clicklabs.jugnoo.stripe.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /add_card_to_customer_account and /paystack/card/delete: so far only the common
 * status fields (flag, message, error) of FeedCommonResponse.
 */
public class StripeCardResponse extends FeedCommonResponse {
}
