package product.clicklabs.jugnoo.datastructure;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import production.movex.customer.R;

/**
 * A place: one the rider saved (named "home", "work" or a name of their own) or one found by a
 * search, with its address and position. Stored as JSON (Gson) in the preferences and passed
 * between screens the same way.
 */
public class SearchResult {

	/** Request codes of the add-place screen, by the kind of place it saves. */
	public static final int REQUEST_CODE_HOME = 200, REQUEST_CODE_WORK = 300, REQUEST_CODE_OTHER = 400;

	/**
	 * "home" or "work", in any case, marks the saved home or work place.
	 */
	@SerializedName("name")
	private String name;
	@SerializedName("address")
	private String address;
	@SerializedName("place_id")
	private String placeId;
	@SerializedName("latitude")
	private double latitude;
	@SerializedName("longitude")
	private double longitude;
	/** When the place was chosen, in milliseconds since the epoch; 0 when not known. */
	@SerializedName("time")
	private long time;
	/** The attributions a place search requires to be shown with its result (HTML). */
	@SerializedName("third_party_attributions")
	private String thirdPartyAttributions;

	/**
	 * time starts at 0 and the attributions at null.
	 */
	public SearchResult(String name, String address, String placeId, double latitude, double longitude) {
		this.name = name;
		this.address = address;
		this.placeId = placeId;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPlaceId() {
		return placeId;
	}

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	/**
	 * Boxed from a primitive, so this is never null.
	 */
	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getThirdPartyAttributions() {
		return thirdPartyAttributions;
	}

	/**
	 * The name to show for the place: the saved home and work places by their labels, another
	 * place by its name, or by its address when it has no name.
	 */
	public String getDisplayName(Context context) {
		if (isNamed("home")) {
			return context.getString(R.string.home);
		} else if (isNamed("work")) {
			return context.getString(R.string.work);
		}
		// A null or empty name falls back to the address. Name "" with address "12 Main St" shows
		// "12 Main St".
		return TextUtils.isEmpty(name) ? address : name;
	}

	/** The request code under which the add-place screen saves this place: home, work or another. */
	public int getPlaceRequestCode() {
		// Same order as getDisplayName: home first, then work.
		if (isNamed("home")) {
			return REQUEST_CODE_HOME;
		} else if (isNamed("work")) {
			return REQUEST_CODE_WORK;
		}
		return REQUEST_CODE_OTHER;
	}

	private boolean isNamed(String savedName) {
		// The literal goes first, so a null name gives false rather than an exception.
		return savedName.equalsIgnoreCase(name);
	}
}
