package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A service offered at the pickup (rides now, rentals, outstation...): its name, the rides it
 * supports (ServiceTypeValue types) and whether it can be scheduled. Two service types are the
 * same when they support the same rides.
 */
public class ServiceType {

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("supported_ride_types")
	private List<Integer> supportedRideTypes;

	@Expose
	@SerializedName("schedule_available")
	private int scheduleAvailable;

	/** The regions (vehicle types, by id) the service offers. */
	@Expose
	@SerializedName("region_ids")
	private List<Integer> regionIds;

	/** The picture shown with the service (rentals, outstation); "" for none. */
	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	/** 1 when the service's prices are shown with its vehicle types. */
	@Expose
	@SerializedName("price_shown")
	private int priceShown;

	public String getName() {
		return name;
	}

	public List<Integer> getSupportedRideTypes() {
		return supportedRideTypes;
	}

	/** 1 when rides of this service can be scheduled for later. */
	public int getScheduleAvailable() {
		return scheduleAvailable;
	}

	/** The home screen sets it from the stored schedule setting. */
	public void setScheduleAvailable(int scheduleAvailable) {
		// Changing it does not affect equals or hashCode.
		this.scheduleAvailable = scheduleAvailable;
	}

	public List<Integer> getRegionIds() {
		return regionIds;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getPriceShown() {
		return priceShown;
	}

	@Override
	public boolean equals(Object o) {
		// Only supportedRideTypes count, compared element by element and in order by List.equals.
		// Name, regions, image and flags are ignored.
		return o instanceof ServiceType && supportedRideTypes != null
				&& supportedRideTypes.equals(((ServiceType) o).supportedRideTypes);
	}

	@Override
	public int hashCode() {
		// Built from the same list as equals, so equal services hash alike; 0 for a null list.
		return supportedRideTypes == null ? 0 : supportedRideTypes.hashCode();
	}

	/** Whether the rider has this service chosen in the ride-type list; not sent by the server. */
	private transient boolean selected;

	/**
	 * Gson skips transient fields, so every parsed service starts unselected.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
