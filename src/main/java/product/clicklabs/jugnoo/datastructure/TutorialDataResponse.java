package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.List;

/**
 * The answer of /get_tutorials: the pages of the tutorial asked for, in order. A failure answer
 * carries no pages.
 */
public class TutorialDataResponse extends FeedCommonResponse {

	/**
	 * Null for a failure answer, so callers must check before using the pages.
	 */
	@Expose
	@SerializedName("data")
	private List<PagerInfo> pagerInfos;

	public List<PagerInfo> getPagerInfos() {
		return pagerInfos;
	}
}
