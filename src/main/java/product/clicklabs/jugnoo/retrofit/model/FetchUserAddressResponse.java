package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.SearchResult;

/**
 * The answer of /customer/fetch_user_address and /v2/add_home_and_work_address: besides the
 * common status fields, the places the user saved (home, work and others, by name).
 */
public class FetchUserAddressResponse extends FeedCommonResponse {

	@Expose
	@SerializedName("addresses")
	private List<SearchResult> addresses;

	/**
	 * Null, not an empty list, when the answer has no "addresses". FindPokestopResponse's getter
	 * guards this case, but this one does not.
	 */
	public List<SearchResult> getAddresses() {
		return addresses;
	}
}
