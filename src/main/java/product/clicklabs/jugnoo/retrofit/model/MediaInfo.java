package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tutorial video the server offers: its YouTube video id, and whether it is the one to show.
 */
public class MediaInfo implements Serializable {

	@Expose
	@SerializedName("video_id")
	private String videoId;

	/**
	 * False when the answer has no is_active.
	 */
	@Expose
	@SerializedName("is_active")
	private boolean active;

	public String getVideoId() {
		return videoId;
	}

	public boolean isActive() {
		return active;
	}
}
