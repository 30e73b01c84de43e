package product.clicklabs.jugnoo.datastructure;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;

/**
 * The rides part of the signed-in session: what the sign-in answer sets up for booking rides, the
 * pickup and drop the rider chose, and what find_a_driver last told about the pickup.
 */
public class AutoData {

	public String currency;
	public String distanceUnit;
	/** The tip the rider adds to a request when no driver was found; 0 when none. */
	public double additionalFare;

	private LatLng pickupLatLng, dropLatLng;
	/** Where the map's pin last settled far enough from before to count as a new pickup. */
	private LatLng lastPickupLatLng;
	private ArrayList<DriverInfo> driverInfos = new ArrayList<>();
	private ArrayList<Region> regions = new ArrayList<>();
	private ArrayList<ServiceType> serviceTypes = new ArrayList<>();
	private ServiceType serviceTypeSelected;
	private String scheduleRideMessage = "";
	/** The multiplier on the fares (surge); 1 leaves them as they are. */
	private double fareFactor = 1d;

	public AutoData(String currency, String distanceUnit) {
		this.currency = currency;
		this.distanceUnit = distanceUnit;
	}

	public String getCurrency() {
		return currency;
	}

	public LatLng getPickupLatLng() {
		return pickupLatLng;
	}

	public void setPickupLatLng(LatLng pickupLatLng) {
		this.pickupLatLng = pickupLatLng;
	}

	public LatLng getDropLatLng() {
		return dropLatLng;
	}

	public void setDropLatLng(LatLng dropLatLng) {
		this.dropLatLng = dropLatLng;
	}

	public LatLng getLastPickupLatLng() {
		return lastPickupLatLng;
	}

	public void setLastPickupLatLng(LatLng lastPickupLatLng) {
		this.lastPickupLatLng = lastPickupLatLng;
	}

	/** The drivers near the pickup, nearest first. */
	public ArrayList<DriverInfo> getDriverInfos() {
		return driverInfos;
	}

	public void setDriverInfos(ArrayList<DriverInfo> driverInfos) {
		this.driverInfos = driverInfos;
	}

	/** The vehicle types offered at the pickup. */
	public ArrayList<Region> getRegions() {
		return regions;
	}

	public void setRegions(ArrayList<Region> regions) {
		this.regions = regions;
	}

	public ArrayList<ServiceType> getServiceTypes() {
		return serviceTypes;
	}

	public void setServiceTypes(ArrayList<ServiceType> serviceTypes) {
		this.serviceTypes = serviceTypes;
	}

	public ServiceType getServiceTypeSelected() {
		return serviceTypeSelected;
	}

	public void setServiceTypeSelected(ServiceType serviceTypeSelected) {
		this.serviceTypeSelected = serviceTypeSelected;
	}

	/**
	 * Whether the service the rider chose is offered at the pickup; with none chosen there is
	 * nothing to miss.
	 */
	public boolean isServiceAvailable() {
		return serviceTypeSelected == null || serviceTypes.contains(serviceTypeSelected);
	}

	/** The name of the service the rider chose; "" with none chosen. */
	public String getServiceName() {
		return serviceTypeSelected == null ? "" : serviceTypeSelected.getName();
	}

	/** The server's note on scheduling rides at the pickup; "" when it has none. */
	public String getScheduleRideMessage() {
		return scheduleRideMessage;
	}

	public void setScheduleRideMessage(String scheduleRideMessage) {
		this.scheduleRideMessage = scheduleRideMessage;
	}

	public double getFareFactor() {
		return fareFactor;
	}

	public void setFareFactor(double fareFactor) {
		this.fareFactor = fareFactor;
	}

	/** The ride request waiting for a driver, as the server named it; "" with none. */
	private String sessionId = "";
	/** The in-app campaigns: the one on offer and the one the rider availed on the map. */
	private Campaigns campaigns;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Campaigns getCampaigns() {
		return campaigns;
	}

	public void setCampaigns(Campaigns campaigns) {
		this.campaigns = campaigns;
	}

	/** The ride the rider is on (accepted by a driver), as the server named it; "" with none. */
	private String engagementId = "";

	public String getEngagementId() {
		return engagementId;
	}

	public void setEngagementId(String engagementId) {
		this.engagementId = engagementId;
	}

	/** A stop on the way to the drop, with its status (0 while not yet reached). */
	public static class MultiDestData {

		private double latitude;
		private double longitude;
		private String address;
		private int status;

		public LatLng getLatLng() {
			return new LatLng(latitude, longitude);
		}

		public String getAddress() {
			return address;
		}

		public int getStatus() {
			return status;
		}
	}
}
