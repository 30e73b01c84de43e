package product.clicklabs.jugnoo.promotion.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /fetch_customer_referral_info: besides the common status fields, the rider's
 * referral code and the text they share to invite others with it.
 */
public class ReferralTxnResponse extends FeedCommonResponse {

	@Expose
	@SerializedName("referral_code")
	private String referralCode;

	@Expose
	@SerializedName("share_text")
	private String shareText;

	public String getReferralCode() {
		return referralCode;
	}

	public String getShareText() {
		return shareText;
	}
}
