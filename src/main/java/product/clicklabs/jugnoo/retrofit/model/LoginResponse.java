package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of the sign-in calls (access token, phone OTP, social sign-in): so far only the
 * common status fields (flag, message, error) of FeedCommonResponse.
 */
public class LoginResponse extends FeedCommonResponse {

	/**
	 * The feedback given on an order, as a history entry carries it under "feedback_info". No
	 * caller reads into it yet.
	 */
	public static class FeedbackData {
	}
}
