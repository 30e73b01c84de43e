package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The subscriptions (plans of free deliveries) the rider can buy, as the sign-in answer lists them. */
public class SubscriptionData {

	/**
	 * Empty when the answer has no "subscriptions"; an explicit null still sets it to null.
	 */
	@SerializedName("subscriptions")
	private List<Subscription> subscriptions = new ArrayList<>();

	public List<Subscription> getSubscriptions() {
		return subscriptions;
	}

	/** A plan: what it is called and what it costs. */
	public static class Subscription {
		@SerializedName("id")
		private Integer id;
		@SerializedName("description")
		private String description;
		@SerializedName("amount")
		private double amount;

		public Integer getId() {
			return id;
		}

		public String getDescription() {
			return description;
		}

		public double getAmount() {
			return amount;
		}
	}
}
