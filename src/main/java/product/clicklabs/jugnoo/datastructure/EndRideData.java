package product.clicklabs.jugnoo.datastructure;

/**
 * The summary of a ride that ended, as the ride summary answer gives it: what it cost, how it was
 * paid and what is still to pay, and whether the rider may still tip the driver.
 */
public class EndRideData {

	/**
	 * The ride this summary is for.
	 */
	public String engagementId;
	/** The fare before discounts, the fare after them, and what the rider still has to pay. */
	public double fare, finalFare, toPay;
	/**
	 * The parts of the fare paid in cash, from the app's wallet and from Paytm.
	 */
	public double paidInCash, paidUsingJugnooCash, paidUsingPaytm;
	/** Who a UPI payment goes to, under the upi handle. */
	public String payeeName;

	private String currency;
	/** The PaymentOption the ride is paid by. */
	private int paymentMode;
	private String upiHandle;
	/** The vehicle's icon on the invoice; "" for the vehicle type's own. */
	private String iconUrl;
	private int isPooled;
	private int onlinePaymentEnabled;
	private int showPaymentOptions;
	private int showTipOption;
	/**
	 * What the server holds as the tip for this ride.
	 */
	private double tipAmount;
	private int tipGiven;
	/** Where the ride started. */
	private Double sourceLatitude;
	private String sourceAddress;
	/** The ways the ride may be paid online: its payment modes (a JSON array like payment_mode_config_data). */
	private String paymentData;
	/** 1 once the ride is paid online; 0 while not. */
	private int paymentStatus;
	/** 1 once the rider passed on tipping. */
	private double skipTip;
	/**
	 * Null until setDriverDetails is called.
	 */
	private String driverName, driverId;

	/**
	 * skipTip starts at 0, so the server's showTipOption holds until setSkipTip is called.
	 */
	public EndRideData(String engagementId, String currency, int paymentMode, String upiHandle, String iconUrl, int isPooled,
					   int onlinePaymentEnabled, int showPaymentOptions, int showTipOption, double tipAmount, int tipGiven,
					   Double sourceLatitude, String sourceAddress, String paymentData, int paymentStatus) {
		this.engagementId = engagementId;
		this.currency = currency;
		this.paymentMode = paymentMode;
		this.upiHandle = upiHandle;
		this.iconUrl = iconUrl;
		this.isPooled = isPooled;
		this.onlinePaymentEnabled = onlinePaymentEnabled;
		this.showPaymentOptions = showPaymentOptions;
		this.showTipOption = showTipOption;
		this.tipAmount = tipAmount;
		this.tipGiven = tipGiven;
		this.sourceLatitude = sourceLatitude;
		this.sourceAddress = sourceAddress;
		this.paymentData = paymentData;
		this.paymentStatus = paymentStatus;
	}

	public String getCurrency() {
		return currency;
	}

	public int getPaymentMode() {
		return paymentMode;
	}

	public String getUpiHandle() {
		return upiHandle;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getIsPooled() {
		return isPooled;
	}

	public int getOnlinePaymentEnabled() {
		return onlinePaymentEnabled;
	}

	public int getShowPaymentOptions() {
		return showPaymentOptions;
	}

	/** 1 while the rider may tip the driver: the server offers it and the rider has not passed on it. */
	public int getShowTipOption() {
		// skipTip wins over the server's offer. With skipTip 1 and showTipOption 1 this gives 0;
		// with skipTip 0 it gives showTipOption as sent.
		return skipTip > 0 ? 0 : showTipOption;
	}

	public void setSkipTip(double skipTip) {
		this.skipTip = skipTip;
	}

	public double getTipAmount() {
		return tipAmount;
	}

	public int getTipGiven() {
		return tipGiven;
	}

	public Double getSourceLatitude() {
		return sourceLatitude;
	}

	public String getSourceAddress() {
		return sourceAddress;
	}

	public String getPaymentData() {
		return paymentData;
	}

	public void setPaymentStatus(int paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	/** The driver of the ride, for the invoice. */
	public void setDriverDetails(String driverName, String driverId) {
		this.driverName = driverName;
		this.driverId = driverId;
	}
}
