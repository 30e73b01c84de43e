package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.Region;

/**
 * The answer of /v2/customer/find_a_driver: besides the common status fields, the drivers near
 * the pickup (nearest first), the regions (vehicle types) and services offered there, the fare
 * factor in force, the rider's city, and for that city the drawer menu and a note on scheduling
 * when the server has them, the special pickup points near the pickup, the rider's coupons
 * good for rides there, and whether rides are served there (region_data).
 */
public class FindADriverResponse extends FeedCommonResponse {

	/**
	 * Null when the answer has none. The order is kept as sent.
	 */
	@Expose
	@SerializedName("drivers")
	private List<Driver> drivers;

	@Expose
	@SerializedName("regions")
	private ArrayList<Region> regions;

	@Expose
	@SerializedName("service_types")
	private ArrayList<ServiceType> serviceTypes;

	/**
	 * Reads as 0, not 1, when the answer leaves it out, because Gson keeps primitive defaults.
	 */
	@Expose
	@SerializedName("fare_factor")
	private double fareFactor;

	/**
	 * 0 when the answer leaves it out.
	 */
	@Expose
	@SerializedName("city")
	private int city;

	@Expose
	@SerializedName("menu")
	private ArrayList<MenuInfo> menu;

	@Expose
	@SerializedName("schedule_ride_message")
	private String scheduleRideMessage;

	@Expose
	@SerializedName("nearby_pickup_regions")
	private NearbyPickupRegions nearbyPickupRegions;

	@Expose
	@SerializedName("coupons")
	private ArrayList<CouponInfo> coupons;

	@Expose
	@SerializedName("region_data")
	private AutoData.RegionData regionData;

	public List<Driver> getDrivers() {
		return drivers;
	}

	public ArrayList<Region> getRegions() {
		return regions;
	}

	public ArrayList<ServiceType> getServiceTypes() {
		return serviceTypes;
	}

	public double getFareFactor() {
		return fareFactor;
	}

	public int getCity() {
		return city;
	}

	public ArrayList<MenuInfo> getMenu() {
		return menu;
	}

	public String getScheduleRideMessage() {
		return scheduleRideMessage;
	}

	/** The special pickup points near the pickup; null when there are none. */
	public NearbyPickupRegions getNearbyPickupRegions() {
		return nearbyPickupRegions;
	}

	/** The rider's coupons good for rides at the pickup; null when the answer has none. */
	public ArrayList<CouponInfo> getCoupons() {
		return coupons;
	}

	public AutoData.RegionData getRegionData() {
		return regionData;
	}

	/** A driver near the pickup. */
	public static class Driver {

		@Expose
		@SerializedName("driver_id")
		private String driverId;

		@Expose
		@SerializedName("latitude")
		private double latitude;

		@Expose
		@SerializedName("longitude")
		private double longitude;

		@Expose
		@SerializedName("bearing")
		private double bearing;

		@Expose
		@SerializedName("vehicle_type")
		private int vehicleType;

		/**
		 * The regions (vehicle types) the driver serves, by the same ids as the regions list.
		 */
		@Expose
		@SerializedName("region_ids")
		private List<Integer> regionIds;

		/**
		 * Text as the server sends it, not a number to compute with.
		 */
		@Expose
		@SerializedName("eta")
		private String eta;

		@Expose
		@SerializedName("operator_id")
		private int operatorId;

		/** A DriverInfo.PaymentMethod; 0 when not told. */
		@Expose
		@SerializedName("payment_method")
		private int paymentMethod;

		public String getDriverId() {
			return driverId;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public double getBearing() {
			return bearing;
		}

		public int getVehicleType() {
			return vehicleType;
		}

		public List<Integer> getRegionIds() {
			return regionIds;
		}

		public String getEta() {
			return eta;
		}

		public int getOperatorId() {
			return operatorId;
		}

		public int getPaymentMethod() {
			return paymentMethod;
		}
	}

	/**
	 * A step of asking again when no driver took a request: its level, whether it is offered (1)
	 * and the dialog it opens (1 driver not found, 2 call a driver, else the plain one).
	 */
	public static class RequestLevels {

		private int level;
		private int enabled;
		@SerializedName("dialog_type")
		private int dialogType;

		public int getLevel() {
			return level;
		}

		/**
		 * 1 when offered. Any other value, 0 included, means not offered.
		 */
		public int getEnabled() {
			return enabled;
		}

		public int getDialogType() {
			return dialogType;
		}
	}
}
