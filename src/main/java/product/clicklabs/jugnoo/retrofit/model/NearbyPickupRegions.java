package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The special pickup points near the pickup (gates, stands): the rider picks one of them, the
 * default one first.
 */
public class NearbyPickupRegions {

	@Expose
	@SerializedName("hover_info")
	private ArrayList<HoverInfo> hoverInfo;

	/**
	 * Deserialized on its own, so it is never the same object as any hoverInfo entry. HoverInfo
	 * has no equals, so compare by fields.
	 */
	@Expose
	@SerializedName("default_location")
	private HoverInfo defaultLocation;

	public ArrayList<HoverInfo> getHoverInfo() {
		return hoverInfo;
	}

	public HoverInfo getDefaultLocation() {
		return defaultLocation;
	}

	/** A pickup point: its name and where it is (coordinates as the server sends them, text). */
	public static class HoverInfo {

		@Expose
		@SerializedName("text")
		private String text;

		/**
		 * Kept as text. Turning it into a coordinate means parsing, which fails on an empty or
		 * malformed value.
		 */
		@Expose
		@SerializedName("latitude")
		private String latitude;

		@Expose
		@SerializedName("longitude")
		private String longitude;

		public String getText() {
			return text;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getLongitude() {
			return longitude;
		}
	}
}
