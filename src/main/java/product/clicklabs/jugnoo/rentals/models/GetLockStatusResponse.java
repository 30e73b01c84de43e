package product.clicklabs.jugnoo.rentals.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /app_get_lock_status: the common status fields (flag, message, error) of
 * FeedCommonResponse and the state of the rented bike's lock (a GpsLockStatus ordinal).
 */
public class GetLockStatusResponse extends FeedCommonResponse {

	/**
	 * A GpsLockStatus ordinal. When the answer leaves it out, Gson keeps 0, which reads as UNLOCK.
	 */
	@Expose
	@SerializedName("lock_status")
	private int lockStatus;

	public int getLockStatus() {
		return lockStatus;
	}
}
