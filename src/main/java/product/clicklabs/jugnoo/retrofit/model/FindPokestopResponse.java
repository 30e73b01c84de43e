package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of /catch_em_all: the common status fields (flag, message, error) of
 * FeedCommonResponse and the points of interest near the point asked about, nearest first.
 */
public class FindPokestopResponse extends FeedCommonResponse {

	@SerializedName("pokestops")
	private List<Pokestop> pokestops;

	public List<Pokestop> getPokestops() {
		// Never null: an absent list gives a new empty one on each call, so adding to it stores
		// nothing here.
		return pokestops == null ? new ArrayList<>() : pokestops;
	}

	public static class Pokestop {
		@SerializedName("name")
		private String name;
		@SerializedName("latitude")
		private double latitude;
		@SerializedName("longitude")
		private double longitude;

		public String getName() {
			return name;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}
}
