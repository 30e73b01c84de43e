package product.clicklabs.jugnoo.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import product.clicklabs.jugnoo.Data;

/**
 * The ride the rider is about to request, as the confirmation dialogs show it: where from and to,
 * which vehicle and region, and its fare (a fixed fare, or 0 with a min - max range). Passed to
 * the dialogs as a fragment argument, hence Parcelable.
 */
public class RequestRideConfirm implements Parcelable {

	private final String pickupAddress;
	private final String dropAddress;
	private final String vehicleName;
	private final int regionId;
	private final int operatorId;
	private final String displayFare;
	private final double fare;
	private final double minFare;
	private final double maxFare;
	private final int paymentOption;
	private final boolean isEnquired;
	/** The ride is charged in the currency of the signed-in session. */
	private final String currency;
	/** The vehicle's picture, when the caller has one to show. */
	public String vehicleImage;

	public RequestRideConfirm(String pickupAddress, String dropAddress, String vehicleName, int regionId,
							  int operatorId, String displayFare, double fare, double minFare, double maxFare,
							  int paymentOption, boolean isEnquired) {
		this.pickupAddress = pickupAddress;
		this.dropAddress = dropAddress;
		this.vehicleName = vehicleName;
		this.regionId = regionId;
		this.operatorId = operatorId;
		this.displayFare = displayFare;
		this.fare = fare;
		this.minFare = minFare;
		this.maxFare = maxFare;
		this.paymentOption = paymentOption;
		this.isEnquired = isEnquired;
		// Taken from the session at construction, so a later session change does not alter this
		// ride. Throws if Data.autoData is null.
		this.currency = Data.autoData.getCurrency();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A new field must go in at
	 * the same place in both, or every later field is read wrong.
	 */
	private RequestRideConfirm(Parcel in) {
		pickupAddress = in.readString();
		dropAddress = in.readString();
		vehicleName = in.readString();
		regionId = in.readInt();
		operatorId = in.readInt();
		displayFare = in.readString();
		fare = in.readDouble();
		minFare = in.readDouble();
		maxFare = in.readDouble();
		paymentOption = in.readInt();
		// The flag travels as an int: 1 is true, anything else false.
		isEnquired = in.readInt() == 1;
		currency = in.readString();
		// Read last, as it is written last. The public field can be set after construction and
		// still travels with the parcel.
		vehicleImage = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pickupAddress);
		dest.writeString(dropAddress);
		dest.writeString(vehicleName);
		dest.writeInt(regionId);
		dest.writeInt(operatorId);
		dest.writeString(displayFare);
		dest.writeDouble(fare);
		dest.writeDouble(minFare);
		dest.writeDouble(maxFare);
		dest.writeInt(paymentOption);
		dest.writeInt(isEnquired ? 1 : 0);
		dest.writeString(currency);
		dest.writeString(vehicleImage);
	}

	@Override
	public int describeContents() {
		// 0 because the parcel carries no file descriptors.
		return 0;
	}

	public static final Creator<RequestRideConfirm> CREATOR = new Creator<RequestRideConfirm>() {
		@Override
		public RequestRideConfirm createFromParcel(Parcel in) {
			return new RequestRideConfirm(in);
		}

		@Override
		public RequestRideConfirm[] newArray(int size) {
			return new RequestRideConfirm[size];
		}
	};

	public String getPickupAddress() {
		return pickupAddress;
	}

	public String getDropAddress() {
		return dropAddress;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	/** The fare as the rider was shown it, formatted. */
	public String getDisplayFare() {
		return displayFare;
	}

	public double getFare() {
		return fare;
	}

	public double getMinFare() {
		return minFare;
	}

	public double getMaxFare() {
		return maxFare;
	}

	public String getCurrency() {
		return currency;
	}
}
