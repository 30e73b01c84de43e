package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * What the rating screen offers for one star rating: the compliment prompt, the reasons (text
 * badges) and the image badges the rider can give.
 */
public class FeedBackInfo {

	/**
	 * Gson fills these final fields by reflection, so they may be null when the answer leaves them
	 * out.
	 */
	@SerializedName("compliment_text")
	private final String complimentText;
	@SerializedName("reasons")
	private final ArrayList<FeedbackReason> reasons;
	@SerializedName("image_badges")
	private final ArrayList<ImageBadge> imageBadges;

	public FeedBackInfo(String complimentText, ArrayList<FeedbackReason> reasons, ArrayList<ImageBadge> imageBadges) {
		this.complimentText = complimentText;
		this.reasons = reasons;
		this.imageBadges = imageBadges;
	}

	public String getComplimentText() {
		return complimentText;
	}

	public ArrayList<FeedbackReason> getReasons() {
		return reasons;
	}

	public ArrayList<ImageBadge> getImageBadges() {
		return imageBadges;
	}

	/** A compliment with a picture the rider can give the driver. */
	public static class ImageBadge {

		private final int id;
		private final String name;
		@SerializedName("image_url")
		private final String imageUrl;
		/**
		 * The rider's choice on the screen; false until the badge is picked.
		 */
		public boolean selected;

		public ImageBadge(int id, String name, String imageUrl) {
			this.id = id;
			this.name = name;
			this.imageUrl = imageUrl;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}
}
