package product.clicklabs.jugnoo.datastructure;

/**
 * A driver's bid on the rider's request: the driver's engagement (the id the rider selects or
 * declines the bid by), who bids and for how much.
 */
public class BidInfo {

	/**
	 * An int per bid, unlike AutoData's String engagementId of the accepted ride. Selecting or
	 * declining a bid uses this one.
	 */
	private final int engagementId;
	private final String driverName;
	private final double bidValue;

	public BidInfo(int engagementId, String driverName, double bidValue) {
		this.engagementId = engagementId;
		this.driverName = driverName;
		this.bidValue = bidValue;
	}

	public int getEngagementId() {
		return engagementId;
	}

	public String getDriverName() {
		return driverName;
	}

	public double getBidValue() {
		return bidValue;
	}
}
