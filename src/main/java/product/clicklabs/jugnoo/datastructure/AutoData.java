package product.clicklabs.jugnoo.datastructure;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.mimevo.retrofit.model.PlaceOrderResponse;

import java.util.ArrayList;

import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.Package;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.t20.models.Schedule;

/**
 * The rides part of the signed-in session: the settings the sign-in answer ("autos") gives for
 * booking rides, the pickup, drop and stops the rider chose, what find_a_driver and the fare
 * estimate last told about them, and the ride requested, under way or ended.
 */
public class AutoData {

	/**
	 * Public and set by the constructor; Gson also fills it from the "autos" answer.
	 */
	@SerializedName("currency")
	public String currency;
	@SerializedName("distance_unit")
	public String distanceUnit;
	/** The tip the rider adds to the request (asked when no driver was found); 0 when none. */
	public double additionalFare;

	/** Where the rider is picked up, with its address once known; null while none is set. */
	private SearchResult pickupSearchResult;
	/**
	 * null while no drop is set. setDropSearchResult sets it together with the drop's name,
	 * address and place id.
	 */
	private LatLng dropLatLng;
	/**
	 * setDropSearchResult keeps these "" for a cleared drop, never null. The single setters store
	 * whatever they get.
	 */
	private String dropAddress = "", dropName = "", dropPlaceId = "";
	/** The saved place the drop is; 0 when it is none. */
	private int dropAddressId;
	/** The stops on the way to the drop, in order. */
	private ArrayList<MultiDestData> stops = new ArrayList<>();
	/** The reasons the rider may cancel the ride on for, as given with it. */
	private ArrayList<String> cancellationReasons = new ArrayList<>();
	/** Where the map's pin last settled far enough from before to count as a new pickup. */
	private LatLng lastPickupLatLng;
	/** Where the map was last brought to the rider's known location (or the default view). */
	private LatLng lastRefreshLatLng;
	/**
	 * The setters below replace whole lists, so a list a caller got earlier keeps the old entries.
	 */
	private ArrayList<DriverInfo> driverInfos = new ArrayList<>();
	private ArrayList<Region> regions = new ArrayList<>();
	/** The vehicle type find_a_driver was last answered for. */
	private Region regionSelected;
	private ArrayList<ServiceType> serviceTypes = new ArrayList<>();
	private ServiceType serviceTypeSelected;
	/** The rental or outstation package chosen; null for none. */
	private Package selectedPackage;
	private String scheduleRideMessage = "";
	/** The multiplier on the fares (surge); 1 leaves them as they are. */
	private double fareFactor = 1d;
	/** The special pickup points near the pickup (find_a_driver); null when there are none. */
	private NearbyPickupRegions nearbyPickupRegions;
	private String fareEstimateMessage = "";
	/** The estimated fare of the ride and its distance (metres); 0 while not estimated. */
	private double fare, distance;
	/** The PaymentOption the rider pays the ride by. */
	private int pickupPaymentOption = PaymentOption.CASH.getOrdinal();
	/** The fare the rider offers on a bid ride. */
	private double bidValue;
	private int reverseBid;
	private ArrayList<BidInfo> bidInfos = new ArrayList<>();
	/** The driver who took the ride; null while none did. */
	private DriverInfo assignedDriverInfo;
	private String driverId = "";
	/** The ride's chat with its driver: the channel, its title and tags; "" while there is none. */
	private String chatUniqueId = "", chatTitle = "";
	private ArrayList<String> chatTags = new ArrayList<>();
	private EndRideData endRideData;
	/** What the rating screen offers: per star rating, and the reasons shown without one. */
	private ArrayList<FeedBackInfo> feedbackInfoList = new ArrayList<>();
	private ArrayList<FeedbackReason> feedbackReasons = new ArrayList<>();
	private boolean showFeedbackThanks;
	private PlaceOrderResponse.ReferralPopupContent referralPopupContent;

	// Settings of the sign-in answer ("autos"): 1 turns a feature on
	@SerializedName("ride_end_good_feedback_view_type")
	private int rideEndGoodFeedbackViewType;
	/**
	 * These int settings count as on only when exactly 1. A missing key leaves 0, which is off.
	 */
	@SerializedName("bid_ride_enabled")
	private int bidRideEnabled;
	@SerializedName("bid_config")
	private BidConfig bidConfig;
	@SerializedName("bid_increment_enabled")
	private int bidIncrementEnabled;
	/** How long a bid ride waits for bids, in milliseconds. */
	@SerializedName("bid_timeout")
	private long bidTimeout;
	@SerializedName("bluetooth_enabled")
	private int bluetoothEnabled;
	@SerializedName("tip_enabled")
	private int tipEnabled;
	@SerializedName("multiple_stops_enabled")
	private int multipleStopsEnabled;
	@SerializedName("payment_option_enabled")
	private int paymentOptionEnabled;
	@SerializedName("fare_estimate_through_find_driver")
	private int estimateThroughFindDriver;
	@SerializedName("fare_breakdown_disabled")
	private int fareBreakdownDisabled;
	/**
	 * A string, unlike the other flags; callers compare it with "1".
	 */
	@SerializedName("fare_estimate_flag")
	private String fareEstimateFlag = "";
	@SerializedName("request_options_hidden")
	private int requestOptionsHidden;
	@SerializedName("ride_options_hidden")
	private int rideOptionsHidden;
	@SerializedName("show_vehicle_tabs")
	private int showVehicleTabs;
	@SerializedName("fixed_drop_flag")
	private int fixedDropFlag;
	@SerializedName("pickup_offset")
	private int pickupOffset;
	@SerializedName("use_saved_place_pickup")
	private int useSavedPlacePickup;
	/** How near (metres) a saved place must be to the pickup to be used as it without asking. */
	@SerializedName("saved_place_max_distance")
	private double savedPlaceMaxDistance;
	@SerializedName("custom_search_timeout_enabled")
	private int customSearchTimeoutEnabled;
	/** How long to search for a driver, in milliseconds, when custom timeouts are on. */
	@SerializedName("search_timeout")
	private long searchTimeoutMillis;
	/**
	 * Gson runs the private no-argument constructor, so these lists and the "" defaults stay when
	 * a key is missing. A key sent as null still sets null.
	 */
	@SerializedName("request_levels")
	private ArrayList<FindADriverResponse.RequestLevels> requestLevels = new ArrayList<>();
	@SerializedName("promo_coupons")
	private ArrayList<CouponInfo> promoCoupons = new ArrayList<>();
	@SerializedName("edit_drop_config")
	private EditDropConfig editDropConfig;
	@SerializedName("gps_data")
	private GpsData gpsData;
	@SerializedName("banner")
	private Banner banner;
	@SerializedName("bottom_animation")
	private BottomAnimation bottomAnimation;
	@SerializedName("region_data")
	private RegionData regionData;
	/** The rider's identity documents: a Constants.DocStatuses status. */
	@SerializedName("document_status")
	private int documentStatus;
	@SerializedName("cancellation_title")
	private String cancellationTitle = "";
	@SerializedName("cancellation_message")
	private String cancellationMessage = "";
	@SerializedName("cashback_message")
	private String cashbackMessage = "";
	/** The free rides offered for inviting friends. */
	@SerializedName("send_invite_text")
	private String sendInviteText = "";
	@SerializedName("send_invite_sub_text")
	private String sendInviteSubText = "";
	/** The deep link (AppLinkIndex) the in-ride referral banner opens. */
	@SerializedName("referral_deep_index")
	private int referralDeepIndex = -1;
	@SerializedName("support_category_id")
	private String supportCategoryId = "";
	@SerializedName("support_issue_id")
	private String supportIssueId = "";

	/**
	 * Only currency and distanceUnit are set here. Every other field keeps its initializer, such
	 * as fareFactor 1, CASH payment and referralDeepIndex -1.
	 */
	public AutoData(String currency, String distanceUnit) {
		this.currency = currency;
		this.distanceUnit = distanceUnit;
	}

	/** For Gson, which reads the sign-in answer's "autos" into a new one. */
	private AutoData() {
	}

	public String getCurrency() {
		return currency;
	}

	public LatLng getPickupLatLng() {
		// null when no pickup is set, instead of throwing.
		return pickupSearchResult == null ? null : pickupSearchResult.getLatLng();
	}

	/** Moves the pickup to a point; its address is kept only when the point is the same. */
	public void setPickupLatLng(LatLng pickupLatLng) {
		// pickupLatLng must not be null, because setPickupAddress reads its latitude. Moving to
		// another point leaves the address "", since getPickupAddress compares with the old pickup
		// first.
		setPickupAddress(getPickupAddress(pickupLatLng), pickupLatLng);
	}

	public void setPickupAddress(String address, LatLng latLng) {
		// A new SearchResult each time, so the name and place id of a searched pickup are dropped
		// and getPickupPlaceId turns "".
		pickupSearchResult = new SearchResult("", address, "", latLng.latitude, latLng.longitude);
	}

	/** The pickup's address when the pickup is at this point; "" when it is elsewhere or not known. */
	public String getPickupAddress(LatLng latLng) {
		// LatLng.equals compares exact coordinates, so a point 0.000001 degrees away counts as
		// elsewhere. With no pickup, equals(null) is false and pickupSearchResult is never read.
		return latLng != null && latLng.equals(getPickupLatLng()) ? pickupSearchResult.getAddress() : "";
	}

	public SearchResult getPickupSearchResult() {
		return pickupSearchResult;
	}

	public void setPickupSearchResult(SearchResult pickupSearchResult) {
		this.pickupSearchResult = pickupSearchResult;
	}

	/** The place id of the pickup when it was chosen from a search; "" otherwise. */
	public String getPickupPlaceId() {
		// Covers both no pickup and a result whose place id is null.
		return pickupSearchResult == null || pickupSearchResult.getPlaceId() == null ? "" : pickupSearchResult.getPlaceId();
	}

	public LatLng getDropLatLng() {
		return dropLatLng;
	}

	public void setDropLatLng(LatLng dropLatLng) {
		this.dropLatLng = dropLatLng;
	}

	public String getDropAddress() {
		return dropAddress;
	}

	public void setDropAddress(String dropAddress) {
		this.dropAddress = dropAddress;
	}

	public void setDropName(String dropName) {
		this.dropName = dropName;
	}

	public void setDropPlaceId(String dropPlaceId) {
		this.dropPlaceId = dropPlaceId;
	}

	public int getDropAddressId() {
		return dropAddressId;
	}

	public void setDropAddressId(int dropAddressId) {
		this.dropAddressId = dropAddressId;
	}

	/** Sets the drop to a place found by a search; null clears it. */
	public void setDropSearchResult(SearchResult searchResult) {
		// Each field checks searchResult on its own, so null clears all four together.
		dropLatLng = searchResult == null ? null : searchResult.getLatLng();
		dropName = searchResult == null ? "" : searchResult.getName();
		dropAddress = searchResult == null ? "" : searchResult.getAddress();
		dropPlaceId = searchResult == null ? "" : searchResult.getPlaceId();
	}

	public ArrayList<MultiDestData> getStops() {
		return stops;
	}

	public boolean hasStops() {
		return !stops.isEmpty();
	}

	public ArrayList<String> getCancellationReasons() {
		return cancellationReasons;
	}

	public void setCancellationReasons(ArrayList<String> cancellationReasons) {
		this.cancellationReasons = cancellationReasons;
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
		// contains goes by ServiceType.equals. After setServiceTypes without the chosen type, this
		// is false until another type is chosen.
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

	public LatLng getLastRefreshLatLng() {
		return lastRefreshLatLng;
	}

	public void setLastRefreshLatLng(LatLng lastRefreshLatLng) {
		this.lastRefreshLatLng = lastRefreshLatLng;
	}

	public Region getRegionSelected() {
		return regionSelected;
	}

	public void setRegionSelected(Region regionSelected) {
		this.regionSelected = regionSelected;
	}

	public Package getSelectedPackage() {
		return selectedPackage;
	}

	public void setSelectedPackage(Package selectedPackage) {
		this.selectedPackage = selectedPackage;
	}

	public NearbyPickupRegions getNearbyPickupRegions() {
		return nearbyPickupRegions;
	}

	public void setNearbyPickupRegions(NearbyPickupRegions nearbyPickupRegions) {
		this.nearbyPickupRegions = nearbyPickupRegions;
	}

	public String getFareEstimateMessage() {
		return fareEstimateMessage;
	}

	public void setFareEstimateMessage(String fareEstimateMessage) {
		this.fareEstimateMessage = fareEstimateMessage;
	}

	/** The fare estimated for the ride; a bid ride's offer starts at it. */
	public double getFare() {
		return fare;
	}

	public double getDistance() {
		return distance;
	}

	/** Keeps the fare estimated for the ride and its distance (metres); the rider's offer starts at the fare. */
	public void setFareEstimate(double fare, double distance) {
		// Every new estimate overwrites the rider's offer, so a bid set by setBidValue must come
		// after the estimate.
		this.fare = fare;
		this.distance = distance;
		bidValue = fare;
	}

	public void clearFareEstimates() {
		// This also sets the bid offer to 0.
		setFareEstimate(0, 0);
	}

	public int getPickupPaymentOption() {
		return pickupPaymentOption;
	}

	public void setPickupPaymentOption(int pickupPaymentOption) {
		this.pickupPaymentOption = pickupPaymentOption;
	}

	public double getTipAmount() {
		// The tip lives in the public field additionalFare, so both names read and write the same
		// value.
		return additionalFare;
	}

	public void setTipAmount(double tipAmount) {
		additionalFare = tipAmount;
	}

	public double getBidValue() {
		return bidValue;
	}

	public void setBidValue(double bidValue) {
		this.bidValue = bidValue;
	}

	public int getReverseBid() {
		return reverseBid;
	}

	public void setReverseBid(int reverseBid) {
		this.reverseBid = reverseBid;
	}

	/** The drivers' bids on the request, as they came. */
	public ArrayList<BidInfo> getBidInfos() {
		return bidInfos;
	}

	/** null clears them (a new request has none yet). */
	public void setBidInfos(ArrayList<BidInfo> bidInfos) {
		// The list is never null: it starts empty, clearData resets it and null is turned into an
		// empty list here.
		this.bidInfos = bidInfos == null ? new ArrayList<>() : bidInfos;
	}

	public DriverInfo getAssignedDriverInfo() {
		return assignedDriverInfo;
	}

	public void setAssignedDriverInfo(DriverInfo assignedDriverInfo) {
		this.assignedDriverInfo = assignedDriverInfo;
	}

	/** The T20 match schedule the ride's answer carried; null when none. */
	public Schedule getT20Info() {
		// null also when no driver is assigned.
		return assignedDriverInfo == null ? null : assignedDriverInfo.getSchedule();
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getChatUniqueId() {
		return chatUniqueId;
	}

	public void setChatUniqueId(String chatUniqueId) {
		this.chatUniqueId = chatUniqueId;
	}

	public String getChatTitle() {
		return chatTitle;
	}

	public void setChatTitle(String chatTitle) {
		this.chatTitle = chatTitle;
	}

	public ArrayList<String> getChatTags() {
		return chatTags;
	}

	public void setChatTags(ArrayList<String> chatTags) {
		this.chatTags = chatTags;
	}

	public EndRideData getEndRideData() {
		return endRideData;
	}

	public void setEndRideData(EndRideData endRideData) {
		this.endRideData = endRideData;
	}

	/** Forgets the ride that ended: its request, driver, chat, bids, stops and summary. */
	public void clearData() {
		// Only ride-bound state is cleared. Pickup, drop, fare estimate, tip, bid offer, service,
		// campaigns and feedback lists stay for the next request. Lists are replaced rather than
		// emptied, so lists handed out before keep their entries.
		sessionId = "";
		engagementId = "";
		driverId = "";
		assignedDriverInfo = null;
		chatUniqueId = "";
		chatTitle = "";
		chatTags = new ArrayList<>();
		bidInfos = new ArrayList<>();
		stops = new ArrayList<>();
		endRideData = null;
	}

	/** What the rating screen offers for each star rating, one star first. */
	public ArrayList<FeedBackInfo> getFeedbackInfoList() {
		return feedbackInfoList;
	}

	public void setFeedbackInfoList(ArrayList<FeedBackInfo> feedbackInfoList) {
		this.feedbackInfoList = feedbackInfoList;
	}

	public ArrayList<FeedbackReason> getFeedbackReasons() {
		return feedbackReasons;
	}

	public void setFeedbackReasons(ArrayList<FeedbackReason> feedbackReasons) {
		this.feedbackReasons = feedbackReasons;
	}

	public boolean getShowFeedbackThanks() {
		return showFeedbackThanks;
	}

	public void setShowFeedbackThanks(boolean showFeedbackThanks) {
		this.showFeedbackThanks = showFeedbackThanks;
	}

	public PlaceOrderResponse.ReferralPopupContent getReferralPopupContent() {
		return referralPopupContent;
	}

	public void setReferralPopupContent(PlaceOrderResponse.ReferralPopupContent referralPopupContent) {
		this.referralPopupContent = referralPopupContent;
	}

	public int getRideEndGoodFeedbackViewType() {
		return rideEndGoodFeedbackViewType;
	}

	public void setRideEndGoodFeedbackViewType(int rideEndGoodFeedbackViewType) {
		this.rideEndGoodFeedbackViewType = rideEndGoodFeedbackViewType;
	}

	public boolean isBidRideEnabled() {
		return bidRideEnabled == 1;
	}

	public BidConfig getBidConfig() {
		return bidConfig;
	}

	public int getBidIncrementEnabled() {
		return bidIncrementEnabled;
	}

	public long getBidTimeout() {
		// Milliseconds, while BidConfig's bid validity is in seconds.
		return bidTimeout;
	}

	/** 1 while a rented bike's lock is opened over Bluetooth. */
	public int getBluetoothEnabled() {
		return bluetoothEnabled;
	}

	public void setBluetoothEnabled(int bluetoothEnabled) {
		this.bluetoothEnabled = bluetoothEnabled;
	}

	public boolean isTipEnabled() {
		return tipEnabled == 1;
	}

	public boolean isMultipleStopsEnabled() {
		return multipleStopsEnabled == 1;
	}

	public boolean isPaymentOptionEnabled() {
		return paymentOptionEnabled == 1;
	}

	public boolean isEstimateThroughFindDriver() {
		return estimateThroughFindDriver == 1;
	}

	public boolean isFareBreakdownDisabled() {
		return fareBreakdownDisabled == 1;
	}

	/** "1" when the fare estimate is shown before a request. */
	public String getFareEstimateFlag() {
		return fareEstimateFlag;
	}

	public boolean isRequestOptionsHidden() {
		return requestOptionsHidden == 1;
	}

	public boolean isRideOptionsHidden() {
		return rideOptionsHidden == 1;
	}

	public boolean showVehicleTabs() {
		return showVehicleTabs == 1;
	}

	public int getFixedDropFlag() {
		return fixedDropFlag;
	}

	public int getPickupOffset() {
		return pickupOffset;
	}

	public int getUseSavedPlacePickup() {
		return useSavedPlacePickup;
	}

	public double getSavedPlaceMaxDistance() {
		return savedPlaceMaxDistance;
	}

	public int getCustomSearchTimeoutEnabled() {
		return customSearchTimeoutEnabled;
	}

	public long getSearchTimeoutMillis() {
		return searchTimeoutMillis;
	}

	/** The steps of asking again when no driver took a request. */
	public ArrayList<FindADriverResponse.RequestLevels> getRequestLevels() {
		return requestLevels;
	}

	/** The rider's coupons good for rides at the pickup, as find_a_driver last told. */
	public ArrayList<CouponInfo> getPromoCoupons() {
		return promoCoupons;
	}

	public EditDropConfig getEditDropConfig() {
		return editDropConfig;
	}

	public GpsData getGpsData() {
		return gpsData;
	}

	public Banner getBanner() {
		return banner;
	}

	public BottomAnimation getBottomAnimation() {
		return bottomAnimation;
	}

	public RegionData getRegionData() {
		return regionData;
	}

	public void setRegionData(RegionData regionData) {
		this.regionData = regionData;
	}

	public int getDocumentStatus() {
		return documentStatus;
	}

	public String getCancellationTitle() {
		return cancellationTitle;
	}

	public String getCancellationMessage() {
		return cancellationMessage;
	}

	public String getCashbackMessage() {
		return cashbackMessage;
	}

	public String getSendInviteText() {
		return sendInviteText;
	}

	public String getSendInviteSubText() {
		return sendInviteSubText;
	}

	/**
	 * -1 means no deep link, as AppLinkIndex reserves it. It stays -1 when the answer has no
	 * referral_deep_index.
	 */
	public int getReferralDeepIndex() {
		return referralDeepIndex;
	}

	public String getSupportCategoryId() {
		return supportCategoryId;
	}

	public String getSupportIssueId() {
		return supportIssueId;
	}

	/** Whether a drop edit during a ride is confirmed first, and the question asked. */
	public static class EditDropConfig {

		@SerializedName("confirmation_required")
		private int confirmationRequired;
		@SerializedName("confirmation_message")
		private String confirmationMessage;

		public int getConfirmationRequired() {
			return confirmationRequired;
		}

		public String getConfirmationMessage() {
			return confirmationMessage;
		}
	}

	/** How often (milliseconds) a rented bike's GPS lock is asked about. */
	public static class GpsData {

		@SerializedName("gps_lock_interval")
		private int gpsLockInterval;

		public int getGpsLockInterval() {
			return gpsLockInterval;
		}
	}

	/** The banner shown with the safety information. */
	public static class Banner {

		@SerializedName("image_url")
		private String imageUrl;

		public String getImageUrl() {
			return imageUrl;
		}
	}

	/** The frames (image URLs) of the vehicle animation at the bottom of the map. */
	public static class BottomAnimation {

		@SerializedName("animation_data")
		private AnimationData animationData;

		public AnimationData getAnimationData() {
			return animationData;
		}

		public static class AnimationData {

			@SerializedName("frames")
			private ArrayList<String> frames;

			public ArrayList<String> getFrames() {
				return frames;
			}
		}
	}

	/** Whether rides are served where the rider is: status 1, else 0. */
	public static class RegionData {

		@SerializedName("status")
		private int status;

		public int getStatus() {
			return status;
		}
	}

	/** A stop on the way to the drop, with its status (0 while not yet reached). */
	public static class MultiDestData {

		private double latitude;
		private double longitude;
		private String address;
		/**
		 * The constructor does not set this, so a stop the rider adds starts at 0.
		 */
		private int status;

		/** A stop the rider adds, not reached yet. */
		public MultiDestData(LatLng latLng, String address) {
			// latLng must not be null; only its coordinates are kept.
			latitude = latLng.latitude;
			longitude = latLng.longitude;
			this.address = address;
		}

		public LatLng getLatLng() {
			// A new LatLng is built from the stored coordinates on each call, so changing it does
			// not move the stop.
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
