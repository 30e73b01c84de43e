package product.clicklabs.jugnoo.datastructure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.t20.models.Schedule;
import production.movex.customer.R;

/**
 * A driver shown to the rider: one near the pickup (find_a_driver), with where they are, heading
 * which way, in which vehicle type and regions, and how many minutes they are from the pickup; or
 * the driver who took the rider's ride, with the ride's details as its answer gives them.
 */
public class DriverInfo {

	/**
	 * The driver's identity: equals and hashCode go by it alone, and getDriverId reads it as a
	 * number.
	 */
	public String userId;
	public LatLng latLng;
	public String name = "", image = "", carNumber = "", phoneNumber = "";
	/** The promotion applied to the ride, or the text saying none is. */
	public String promoName = "";
	/** How far the driver is from the pickup, as the server gave it; "" when not given. */
	public String distance = "";
	private int vehicleType;
	/**
	 * Null for the driver of a ride, whose constructor passes none.
	 */
	private List<Integer> regionIds;
	private double bearing;
	/**
	 * Minutes as text; toString adds " min" after it. setEta can change it after the driver is
	 * made.
	 */
	private String eta;
	private int operatorId;
	/** Whether the driver takes cash only or also online payment: a PaymentMethod; 0 when not told. */
	private int paymentMethod;
	/** The VehicleIconSet name of the driver's vehicle. */
	private String vehicleName = "";
	private String markerIconUrl = "";
	/** Holds the marker's icon while it loads: Picasso keeps its targets only weakly. */
	private Target markerIconTarget;

	private String carImage = "", rating = "", currency = "", trackingId = "";
	/**
	 * Flags and codes are copied from the ride answer as given. All are 0 for a driver near the
	 * pickup.
	 */
	private int preferredPaymentMode, isCorporate, rideType, gpsLockStatus, chatEnabled, dropEditLocked;
	/** When cancelling the ride starts to cost (UTC), "" while it is free. */
	private String cancellationChargesTime = "";
	/**
	 * Boxed so that "no tip" can be null, unlike tipGiven.
	 */
	private Double tipAmount;
	/** The tip the rider gave before requesting the ride. */
	private double tipGiven;
	private Schedule schedule;
	/** Who the ride is shared with, and the text saying so. */
	private String sharingMessage = "";
	/**
	 * Empty, not null, until setSharingNames replaces the list.
	 */
	private ArrayList<String> sharingNames = new ArrayList<>();

	/** A driver near the pickup. */
	public DriverInfo(String userId, LatLng latLng, int vehicleType, List<Integer> regionIds, double bearing, String eta,
					  int operatorId, int paymentMethod) {
		this.userId = userId;
		this.latLng = latLng;
		this.vehicleType = vehicleType;
		this.regionIds = regionIds;
		this.bearing = bearing;
		this.eta = eta;
		this.operatorId = operatorId;
		this.paymentMethod = paymentMethod;
	}

	/** The driver of this id, to find among others (drivers are equal by their id). */
	public DriverInfo(String userId) {
		this.userId = userId;
	}

	/**
	 * The driver who took the ride, with the ride's details from the answer that told so. Its
	 * promotion is none applied; a ride at a mandatory (agreed) fare keeps its drop. What nothing
	 * shows (free ride, request id, fixed fare, cancellation charge, pooling, badges, card, vehicle
	 * image and name) is not kept.
	 */
	public DriverInfo(Context context, String userId, double latitude, double longitude, String name, String image,
					  String carImage, String phoneNumber, String rating, String carNumber, int freeRide, String requestId,
					  String eta, double fareFixed, int preferredPaymentMode, Schedule schedule, int vehicleType,
					  String iconSet, String cancellationChargesTime, int cancellationCharge, int isPooled, String distance,
					  ArrayList<String> badges, double bearing, int chatEnabled, int operatorId, String currency,
					  String markerIconUrl, Double tipAmount, int isCorporate, String cardId, int rideType, int gpsLockStatus,
					  int fareMandatory, double tipGiven, String driverIdentifier, String vehicleImage, String carName) {
		// The driver of a ride has no regions, and its payment method is 0 (not told).
		this(userId, new LatLng(latitude, longitude), vehicleType, null, bearing, eta, operatorId, 0);
		this.name = name;
		this.image = image;
		this.carImage = carImage;
		this.phoneNumber = phoneNumber;
		this.rating = rating;
		this.carNumber = carNumber;
		this.preferredPaymentMode = preferredPaymentMode;
		this.schedule = schedule;
		// The icon set's name is kept as the vehicle name, which getVehicleIconSet looks up.
		this.vehicleName = iconSet;
		this.cancellationChargesTime = cancellationChargesTime;
		this.distance = distance;
		this.chatEnabled = chatEnabled;
		this.currency = currency;
		this.markerIconUrl = markerIconUrl;
		this.tipAmount = tipAmount;
		this.isCorporate = isCorporate;
		this.rideType = rideType;
		this.gpsLockStatus = gpsLockStatus;
		// A mandatory fare is what locks the drop.
		this.dropEditLocked = fareMandatory;
		this.tipGiven = tipGiven;
		this.trackingId = driverIdentifier;
		// The context is needed only for this text, so it must not be null.
		this.promoName = context.getString(R.string.no_promo_code_applied);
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

	public void setEta(String eta) {
		this.eta = eta;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public int getPaymentMethod() {
		return paymentMethod;
	}

	public String getMarkerIconUrl() {
		return markerIconUrl;
	}

	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}

	/** The icons of the driver's vehicle, by its name; the auto's when the name is not known. */
	public VehicleIconSet getVehicleIconSet() {
		// The first set whose name matches wins. A null or unknown name matches none, since
		// equalsIgnoreCase(null) is false.
		for (VehicleIconSet iconSet : VehicleIconSet.values()) {
			if (iconSet.getName().equalsIgnoreCase(vehicleName)) {
				return iconSet;
			}
		}
		return VehicleIconSet.ORANGE_AUTO;
	}

	/**
	 * Puts the driver's marker on the map; its icon, when iconUrl names one, is loaded and set once
	 * it comes.
	 */
	public Marker addMarker(String iconUrl, Activity activity, GoogleMap map, MarkerOptions markerOptions) {
		// The marker shows the icon of markerOptions until a loaded bitmap replaces it.
		final Marker marker = map.addMarker(markerOptions);
		if (!TextUtils.isEmpty(iconUrl)) {
			// Each call replaces the held target, so only the latest load is kept reachable from
			// here.
			markerIconTarget = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					// Picasso calls back on the main thread, where map markers must be changed.
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
				}

				// On failure the marker keeps the icon from markerOptions.
				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			};
			Picasso.with(activity).load(iconUrl).into(markerIconTarget);
		}
		return marker;
	}

	public String getCarImage() {
		return carImage;
	}

	public String getRating() {
		return rating;
	}

	public String getCurrency() {
		return currency;
	}

	/** The id the driver is tracked by. */
	public String getTrackingId() {
		return trackingId;
	}

	public int getPreferredPaymentMode() {
		return preferredPaymentMode;
	}

	/** 1 when the ride is paid by the rider's company. */
	public int getIsCorporate() {
		return isCorporate;
	}

	public int getRideType() {
		return rideType;
	}

	/** A rented bike's lock: a GpsLockStatus. */
	public int getGpsLockStatus() {
		return gpsLockStatus;
	}

	public void setGpsLockStatus(int gpsLockStatus) {
		this.gpsLockStatus = gpsLockStatus;
	}

	public int getChatEnabled() {
		return chatEnabled;
	}

	/** 1 when the rider may not change the drop during the ride. */
	public int getDropEditLocked() {
		return dropEditLocked;
	}

	public String getCancellationChargesTime() {
		return cancellationChargesTime;
	}

	/** The tip added to the ride; null or not a number when none was. */
	public Double getTipAmount() {
		return tipAmount;
	}

	/** The tip the server took for the ride (0 when it was removed). */
	public void setTipAmount(double tipAmount) {
		this.tipAmount = tipAmount;
	}

	/** The driver's id as a number, as the tip call sends it; -1 when the id is not one. */
	public int getDriverId() {
		// Null, text such as "12ab", and numbers outside int range all throw NumberFormatException
		// and give -1.
		try {
			return Integer.parseInt(userId);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public double getTipGiven() {
		return tipGiven;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public String getSharingMessage() {
		return sharingMessage;
	}

	public void setSharingMessage(String sharingMessage) {
		this.sharingMessage = sharingMessage;
	}

	public ArrayList<String> getSharingNames() {
		return sharingNames;
	}

	public void setSharingNames(ArrayList<String> sharingNames) {
		this.sharingNames = sharingNames;
	}

	@Override
	public boolean equals(Object other) {
		// Two drivers with null ids are equal, since TextUtils.equals(null, null) is true.
		return other instanceof DriverInfo && TextUtils.equals(userId, ((DriverInfo) other).userId);
	}

	@Override
	public int hashCode() {
		// Kept in step with equals: a null id hashes to 0.
		return userId == null ? 0 : userId.hashCode();
	}

	/** What the rider is told of the driver: name, phone, vehicle and how far off. */
	@Override
	public String toString() {
		// For example "A 98\nXY 12\nETA: 5 min". A null field prints as "null".
		return name + " " + phoneNumber + "\n" + carNumber + "\nETA: " + eta + " min";
	}

	/** The payments a driver takes. */
	public enum PaymentMethod {
		/**
		 * The codes the server sends as the payment method; 0 is not one of them.
		 */
		CASH(1),
		BOTH(2);

		private final int ordinal;

		PaymentMethod(int ordinal) {
			this.ordinal = ordinal;
		}

		public int getOrdinal() {
			return ordinal;
		}
	}
}
