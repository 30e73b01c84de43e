package com.mimevo.analytics;

import android.os.Bundle;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.List;

import product.clicklabs.jugnoo.utils.Log;

/**
 * The app's analytics events: what the rider did, as a category, an action and a label.
 *
 * The analytics service the app reported these to is not available here, so this is the app's own
 * event logging: each event is one line of the app's log ({@link Log}) under the tag
 * {@value #TAG}, "category / action / label" with the spaces the callers pad their names with
 * trimmed off. MyApplication keeps one instance (getAnalyticsHelper()) for the calls made through
 * it.
 */
public class GAUtils {

	public static final String TAG = "Analytics";

	public static void trackEvent(String category, String action, String label) {
		// A null part logs as empty, so a null tracking id still gives "Rides / Tracking / ".
		Log.i(TAG, trim(category) + " / " + trim(action) + " / " + trim(label));
	}

	/** A screen the rider opened. */
	public static void trackScreenView(String screenName) {
		Log.i(TAG, "Screen / " + trim(screenName));
	}

	/** A purchase: its transaction and each product of it, one line each. */
	public static void trackPurchase(List<Product> products, ProductAction productAction) {
		// The transaction goes first, then each product on its own line.
		Log.i(TAG, "Purchase / " + productAction);
		for (Product product : products) {
			Log.i(TAG, "Purchase / " + product);
		}
	}

	/** An event with its parameters, such as a ride request with what was sent. */
	public void logEvent(String eventName, Bundle params) {
		Log.i(TAG, trim(eventName) + " / " + params);
	}

	/** The ride of the assigned driver is followed, under the driver's tracking id. */
	public void track(String trackingId) {
		trackEvent("Rides", "Tracking", trackingId);
	}

	/** The home screen's main layout came into view. */
	public void onHomeShown() {
		trackScreenView("Rides Home");
	}

	/** The products of an order at a step of its checkout (the delivery checkout's 4: placed). */
	public static void addProducts(int checkoutStep, List<Product> products) {
		for (Product product : products) {
			// One event is logged per product, with the product's toString as the label; an empty
			// list logs nothing.
			trackEvent("Checkout", "Step " + checkoutStep, product.toString());
		}
	}

	private static String trim(String text) {
		return text == null ? "" : text.trim();
	}
}
