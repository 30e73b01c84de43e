package product.clicklabs.jugnoo.promotion.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of /fetch_customer_referral_info: besides the common status fields, the rider's
 * referral code, the text they share to invite others with it, what referrals earned them and
 * the users they referred.
 */
public class ReferralTxnResponse extends FeedCommonResponse {

	@Expose
	@SerializedName("referral_code")
	private String referralCode;

	@Expose
	@SerializedName("share_text")
	private String shareText;

	/**
	 * Both lists start empty, so ShareActivity can concatenate them when a key is absent from the
	 * answer.
	 */
	@Expose
	@SerializedName("transactions")
	private List<ReferralTxn> transactions = new ArrayList<>();

	@Expose
	@SerializedName("referred_users")
	private List<ReferralUser> referredUsers = new ArrayList<>();

	public String getReferralCode() {
		return referralCode;
	}

	public String getShareText() {
		return shareText;
	}

	public List<ReferralTxn> getTransactions() {
		return transactions;
	}

	public List<ReferralUser> getReferredUsers() {
		return referredUsers;
	}
}
