package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One page of a tutorial: a picture with a title and a line of text under it.
 */
public class PagerInfo {

	/**
	 * Each field is null when the answer leaves it out.
	 */
	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("text")
	private String text;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
