/*
 * STAND-IN for Google Analytics' ecommerce ProductAction (play-services-analytics-impl, not served
 * by Maven Central). A plain holder of a purchase's transaction as the app describes it, for the
 * app's own analytics log; nothing is sent anywhere.
 */
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {

	public static final String ACTION_PURCHASE = "purchase";

	private final String action;
	private String transactionId, transactionAffiliation;
	private double transactionRevenue, transactionTax, transactionShipping;

	public ProductAction(String action) {
		this.action = action;
	}

	public ProductAction setTransactionId(String transactionId) {
		this.transactionId = transactionId;
		return this;
	}

	public ProductAction setTransactionAffiliation(String transactionAffiliation) {
		this.transactionAffiliation = transactionAffiliation;
		return this;
	}

	public ProductAction setTransactionRevenue(double transactionRevenue) {
		this.transactionRevenue = transactionRevenue;
		return this;
	}

	public ProductAction setTransactionTax(double transactionTax) {
		this.transactionTax = transactionTax;
		return this;
	}

	public ProductAction setTransactionShipping(double transactionShipping) {
		this.transactionShipping = transactionShipping;
		return this;
	}

	@Override
	public String toString() {
		return action + " " + transactionId + " / " + transactionAffiliation + " / revenue " + transactionRevenue
				+ " / tax " + transactionTax + " / shipping " + transactionShipping;
	}
}
