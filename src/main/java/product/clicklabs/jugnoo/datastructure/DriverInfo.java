package product.clicklabs.jugnoo.datastructure;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A driver shown to the rider: where they are, heading which way, in which vehicle type and
 * regions, and how many minutes they are from the pickup.
 */
public class DriverInfo {

	public String userId;
	public LatLng latLng;
	private final int vehicleType;
	private final List<Integer> regionIds;
	private final double bearing;
	private final String eta;

	public DriverInfo(String userId, LatLng latLng, int vehicleType, List<Integer> regionIds, double bearing, String eta) {
		this.userId = userId;
		this.latLng = latLng;
		this.vehicleType = vehicleType;
		this.regionIds = regionIds;
		this.bearing = bearing;
		this.eta = eta;
	}

	public int getVehicleType() {
		return vehicleType;
	}

	public List<Integer> getRegionIds() {
		return regionIds;
	}

	public double getBearing() {
		return bearing;
	}

	public String getEta() {
		return eta;
	}
}
