package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /get_fare_estimate_with_new_drop_location: besides the common status fields, the
 * fare of the ride asked about in its currency with the convenience and toll charges on top. A
 * ride alone has a fare range; a shared (pool) ride one fare, the id it is offered under and a
 * note for the rider.
 */
public class FareEstimateResponse extends FeedCommonResponse {

	@Expose
	@SerializedName("currency")
	private String currency;

	/**
	 * Text, so the range is shown as the server formats it. Null when the answer leaves it out.
	 */
	@Expose
	@SerializedName("fare_min")
	private String fareMin;

	@Expose
	@SerializedName("fare_max")
	private String fareMax;

	/**
	 * Plain doubles. An absent charge reads as 0 and cannot be told apart from a zero charge.
	 */
	@Expose
	@SerializedName("convenience_charge")
	private double convenienceCharge;

	@Expose
	@SerializedName("toll_charge")
	private double tollCharge;

	@Expose
	@SerializedName("fare")
	private double fare;

	/**
	 * 0 when the answer has no pool_fare_id.
	 */
	@Expose
	@SerializedName("pool_fare_id")
	private int poolFareId;

	@Expose
	@SerializedName("text")
	private String text;

	public String getCurrency() {
		return currency;
	}

	public String getFareMin() {
		return fareMin;
	}

	public String getFareMax() {
		return fareMax;
	}

	public double getConvenienceCharge() {
		return convenienceCharge;
	}

	public double getTollCharge() {
		return tollCharge;
	}

	/** The fare of a shared ride. */
	public double getFare() {
		return fare;
	}

	public int getPoolFareId() {
		return poolFareId;
	}

	/** The note on a shared ride's fare. */
	public String getText() {
		return text;
	}
}
