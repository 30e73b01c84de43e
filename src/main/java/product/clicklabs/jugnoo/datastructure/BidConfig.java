package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * How the drivers' bids on a request are shown: how long each one stays open.
 */
public class BidConfig {

	@SerializedName("bid_validity")
	private final int bidValidity;

	/**
	 * Final, so a config is fixed once made; a new bid_config answer replaces the whole object.
	 */
	public BidConfig(int bidValidity) {
		this.bidValidity = bidValidity;
	}

	/** Seconds a bid stays open after it is shown before it is declined on its own; 0 keeps it open. */
	public int getBidValidity() {
		return bidValidity;
	}
}
