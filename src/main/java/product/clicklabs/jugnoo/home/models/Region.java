package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.retrofit.model.Package;

/**
 * A vehicle type offered at the pickup, as find_a_driver lists them: its ride type, its fares and
 * the ETA of its nearest driver ("" when none is near). Two regions are the same when their ids
 * are.
 */
public class Region implements Cloneable {

	@Expose
	@SerializedName("region_id")
	private Integer regionId;

	@Expose
	@SerializedName("region_name")
	private String regionName;

	/**
	 * Stays 0 when the key is absent.
	 */
	@Expose
	@SerializedName("vehicle_type")
	private int vehicleType;

	@Expose
	@SerializedName("ride_type")
	private Integer rideType;

	/** The service it is offered under (a ServiceTypeValue type: rentals, outstation...). */
	@Expose
	@SerializedName("service_type")
	private Integer serviceType;

	@Expose
	@SerializedName("eta")
	private String eta;

	@Expose
	@SerializedName("fare_structure")
	private FareStructure fareStructure;

	@Expose
	@SerializedName("stations")
	private List<Stations> stations;

	/** The packages of a rental or outstation region, each with its fare. */
	@Expose
	@SerializedName("packages")
	private List<Package> packages;

	/** The name of its VehicleIconSet ("icon_set"). */
	@Expose
	@SerializedName("icon_set")
	private String iconSet;

	@Expose
	@SerializedName("images")
	private Images images;

	@Expose
	@SerializedName("offer_texts")
	private OfferTexts offerTexts;

	/** The operator whose vehicles it is; its drivers and payment modes are that operator's. */
	@Expose
	@SerializedName("operator_id")
	private Integer operatorId;

	/**
	 * Flags, 1 for yes: a drop must be given, a fare must be known before the request, the fare is
	 * fixed, the fare is broken down, drivers bid on the ride (reverse bid), the rider may bid,
	 * the rider offers a fare, notes may be added, stops may be added, the fare estimate is shown.
	 */
	@Expose
	@SerializedName("destination_mandatory")
	private Integer destinationMandatory = 0;
	@Expose
	@SerializedName("fare_mandatory")
	private int fareMandatory;
	@Expose
	@SerializedName("fare_fixed")
	private int fareFixed;
	@Expose
	@SerializedName("price_breakdown")
	private int priceBreakdown;
	@Expose
	@SerializedName("reverse_bid")
	private int reverseBid;
	@Expose
	@SerializedName("bid_enabled")
	private int bidEnabled;
	@Expose
	@SerializedName("customer_fare_enabled")
	private int customerFareEnabled;
	@Expose
	@SerializedName("customer_notes_enabled")
	private int customerNotesEnabled;
	@Expose
	@SerializedName("multiple_stops_allowed")
	private int multipleStopsAllowed;
	@Expose
	@SerializedName("show_fare_estimate")
	private int showFareEstimate;

	/** The payment modes (PaymentOption ordinals) its rides may be paid with, and those they may not. */
	@Expose
	@SerializedName("allowed_payment_modes")
	private List<Integer> allowedPaymentModes;
	@Expose
	@SerializedName("restricted_payment_modes")
	private List<Integer> restrictedPaymentModes;

	/** The tip suggested to get a driver sooner, and its category (0 for none). */
	@Expose
	@SerializedName("priority_tip_value")
	private double priorityTipValue;
	@Expose
	@SerializedName("priority_tip_category")
	private int priorityTipCategory;

	/** The deep link (an AppLinkIndex ordinal) its offer bar opens; -1 for none. */
	@Expose
	@SerializedName("offer_deep_index")
	private int offerDeepIndex = -1;

	/** The fare worked out by calculateFare(); null before. */
	private transient RegionFare regionFare;

	public Integer getRegionId() {
		return regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public int getVehicleType() {
		return vehicleType;
	}

	/** A RideTypeValue ordinal. */
	public Integer getRideType() {
		return rideType;
	}

	public Integer getServiceType() {
		return serviceType;
	}

	/** Minutes for the nearest driver to reach the pickup, as shown on the pickup pin. */
	public String getEta() {
		return eta;
	}

	public FareStructure getFareStructure() {
		return fareStructure;
	}

	/** The stations a rented bike may be left at (bike rental regions); none for other regions. */
	public List<Stations> getStations() {
		// Never null. When absent, a fresh empty list is returned, so anything added to it is
		// lost.
		return stations == null ? new ArrayList<>() : stations;
	}

	public List<Package> getPackages() {
		return packages;
	}

	/** The icons of its vehicle, by "icon_set"; the first set when it names none known. */
	public VehicleIconSet getVehicleIconSet() {
		for (VehicleIconSet vehicleIconSet : VehicleIconSet.values()) {
			if (vehicleIconSet.getName().equalsIgnoreCase(iconSet)) {
				return vehicleIconSet;
			}
		}
		// A null or unknown icon_set also lands here.
		return VehicleIconSet.values()[0];
	}

	public Images getImages() {
		// When absent, a fresh Images is returned on each call, with all its URLs null.
		return images == null ? new Images() : images;
	}

	public OfferTexts getOfferTexts() {
		return offerTexts;
	}

	public Integer getOperatorId() {
		return operatorId;
	}

	public Integer getDestinationMandatory() {
		return destinationMandatory;
	}

	public int getFareMandatory() {
		return fareMandatory;
	}

	public int getFareFixed() {
		return fareFixed;
	}

	public int getPriceBreakdown() {
		return priceBreakdown;
	}

	public int getReverseBid() {
		return reverseBid;
	}

	public int getBidEnabled() {
		return bidEnabled;
	}

	public int getCustomerFareEnabled() {
		return customerFareEnabled;
	}

	public int getCustomerNotesEnabled() {
		return customerNotesEnabled;
	}

	public int getMultipleStopsAllowed() {
		return multipleStopsAllowed;
	}

	public int getShowFareEstimate() {
		return showFareEstimate;
	}

	public List<Integer> getAllowedPaymentModes() {
		// Never null; an absent list reads as empty.
		return allowedPaymentModes == null ? new ArrayList<>() : allowedPaymentModes;
	}

	public List<Integer> getRestrictedPaymentModes() {
		// Never null; an absent list reads as empty, so nothing is restricted.
		return restrictedPaymentModes == null ? new ArrayList<>() : restrictedPaymentModes;
	}

	public double getPriorityTipValue() {
		return priorityTipValue;
	}

	public int getPriorityTipCategory() {
		return priorityTipCategory;
	}

	public int getOfferDeepIndex() {
		return offerDeepIndex;
	}

	public RegionFare getRegionFare() {
		return regionFare;
	}

	/**
	 * Works out the region's fare from its fare structure: the fixed fare is the base, times the
	 * fare factor the pickup has now (find_a_driver's) for the fare.
	 */
	public void calculateFare() {
		// fareStructure must be set. For example, a fixed fare of 50 with a fare factor of 1.2
		// gives a fare of 60 and a base of 50.
		double baseFare = fareStructure.getFixedFare();
		regionFare = new RegionFare(baseFare * Data.autoData.getFareFactor(), baseFare);
	}

	/** This vehicle type as a service (rental, outstation) offers it, at its packages' fares. */
	public Region asServiceType(int serviceType) {
		try {
			Region offered = (Region) clone();
			offered.serviceType = serviceType;
			return offered;
		} catch (CloneNotSupportedException e) {
			// Cannot happen while Region implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		// Only the id decides, so a newer copy from find_a_driver equals the one kept. A null id
		// equals nothing, not even itself.
		return o instanceof Region && regionId != null && regionId.equals(((Region) o).regionId);
	}

	@Override
	public int hashCode() {
		return regionId == null ? 0 : regionId.hashCode();
	}

	/** A bike rental station: where it is and what it is called. */
	public static class Stations {

		@Expose
		@SerializedName("name")
		private String name;

		@Expose
		@SerializedName("address")
		private String address;

		@Expose
		@SerializedName("latitude")
		private double latitude;

		@Expose
		@SerializedName("longitude")
		private double longitude;

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		/** The station as a place, to be chosen as a drop. */
		public SearchResult toSearchResult() {
			return new SearchResult(name, address, "", latitude, longitude);
		}
	}

	/** Pictures of its vehicle on the web: the request tab's two states and the drivers' map marker. */
	public static class Images {

		@Expose
		@SerializedName("tab_normal")
		private String tabNormal;

		@Expose
		@SerializedName("tab_highlighted")
		private String tabHighlighted;

		@Expose
		@SerializedName("marker_icon")
		private String markerIcon;

		public String getTabNormal() {
			return tabNormal;
		}

		public String getTabHighlighted() {
			return tabHighlighted;
		}

		public String getMarkerIcon() {
			return markerIcon;
		}
	}

	/** The texts of its offer bar: for a shared (pool) ride, and for other rides; "" for none. */
	public static class OfferTexts {

		@Expose
		@SerializedName("pool_text")
		private String poolText = "";

		@Expose
		@SerializedName("offer_text")
		private String offerText = "";

		public String getPoolText() {
			return poolText;
		}

		public String getOfferText() {
			return offerText;
		}
	}

	/** A ride's fare in the region, and the base it is worked out from (bids are offered around it). */
	public static class RegionFare {

		/**
		 * Fixed at creation; calculateFare replaces the whole object instead.
		 */
		private final double fare, baseFare;

		RegionFare(double fare, double baseFare) {
			this.fare = fare;
			this.baseFare = baseFare;
		}

		public double getFare() {
			return fare;
		}

		public double getBaseFare() {
			return baseFare;
		}
	}
}
