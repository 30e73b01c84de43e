package com.mimevo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.JobsTest;
import product.clicklabs.jugnoo.StandInServer;

/** The delivery checkout's jobs, run from home through the start: a vendor's items to the cart, its checkout, the order. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryJobsTest extends JobsTest {

	private static final String PHONE = StandInServer.PHONE;
	@Before
	public void setUp() throws Exception {
		server.enableService(PHONE, "menus");
		server.addVendorItem(7, 71, "Paneer Tikka", "Starters", 180, 5);
		server.addVendorItem(7, 72, "Dal Makhani", "Mains", 150, 5);
	}

	/** Home's other services, the vendor, two of an item to the cart, its checkout. */
	private String toCheckout(double minimumOrder, String... cart) throws Exception {
		// Vendor 7 matches the items added in setUp. The minimum order is set by each test.
		server.addVendor(7, "Punjab Grill", "Sector 17, Chandigarh", 30.7400, 76.7830, 3, minimumOrder);
		start.launch();
		start.run(StandInServer.toHome(30.7398, 76.7827));
		start.run("tap \"Other services\"", "tap fabMenus", "tap \"Punjab Grill\"");
		start.run(cart);
		return start.run("tap buttonCheckout");
	}

	/** The checkout shows the cart, its charges and taxes, the Star plan's card (a plan added), the saved address and the ways to pay. */
	@Test
	public void checkoutShowsTheCartChargesAddressAndPayment() throws Exception {
		server.savePlace(PHONE, "Home", "House 12, Sector 15, Chandigarh", 30.7450, 76.7750);
		server.addCoupon(PHONE, 5, "Flat 50 off", 50);
		server.offerSubscription(1, "Star, 1 month", 99);
		// Two taps give two Paneer Tikka at 180 each: 2 × 180 = 360.
		String shown = toCheckout(100, "tap imageViewPlus", "tap imageViewPlus");
		assertTrue(shown, shown.contains("[text] Become a Rider star\n") && shown.contains("[text] Star, 1 month - ₹99\n    [button] Add\n"));
		assertTrue(shown, shown.contains("[text] Paneer Tikka\n    [text] ₹360\n"));
		// 360 + 10 packing + 18 GST = 388, and 18 is 5% of 360.
		assertTrue(shown, shown.contains("[text] Subtotal\n    [text] ₹360\n    [text] Packing charges\n    [text] ₹10\n"
				+ "    [text] GST\n    [text] ₹18\n    [text] TOTAL\n    [text] ₹388\n"));
		assertTrue(shown, shown.contains("[text] Home\n    [text] House 12, Sector 15, Chandigarh\n"));
		assertTrue(shown, shown.contains("[text] Cash\n    [text] Cards, UPI, net banking\n"));
		assertTrue(shown, shown.contains("[button] Pay ₹388"));
		// The coupon takes 50 off: 388 − 50 = 338.
		assertTrue(shown = start.run("tap \"Flat 50 off\""), shown.contains("[text] Discount\n    [text] ₹50\n") && shown.contains("[button] Pay ₹338"));
		shown = start.run("tap Add", "wait 3");
		// Adding the plan leaves the amount to pay at 338.
		assertTrue(shown, shown.contains("[text] Star, 1 month\n    [text] Remove\n    [text] ₹99\n") && !shown.contains("Become a Rider star")
				&& shown.contains("[button] Pay ₹338"));
		start.run("tap buttonPlaceOrder", "tap OK"); // charged as the checkout asks
		assertEquals(338, server.order(1001).get("amount").getAsDouble(), 0);
	}

	/** The order is placed, paid by cash, and shown complete. */
	@Test
	public void orderPlacedByCashIsShownComplete() throws Exception {
		server.savePlace(PHONE, "Home", "House 12, Sector 15, Chandigarh", 30.7450, 76.7750);
		toCheckout(100, "tap imageViewPlus");
		String shown = start.run("tap buttonPlaceOrder");
		assertTrue(shown, shown.contains("Place this order?"));
		shown = start.run("tap OK");
		assertTrue(shown, shown.contains("Order no. 1001"));
		assertEquals(shown, 1, server.order(1001).get("status").getAsInt());
	}

	/** The checkout places no order below the vendor's minimum, nor without a delivery address. */
	@Test
	public void orderBelowMinimumOrWithoutAddressIsRefused() throws Exception {
		// One tikka comes to 180, which is below the minimum of 400.
		toCheckout(400, "tap imageViewPlus");
		String shown = start.run("tap buttonPlaceOrder");
		assertTrue(shown, shown.contains("toast: The minimum order amount is 400"));
		// Three tikka come to 540, which passes the minimum. No place was saved, so the missing
		// address is what stops the order.
		shown = start.run("tap imageViewPlus", "tap imageViewPlus", "tap buttonPlaceOrder");
		assertTrue(shown, shown.contains("toast: Please select a delivery address"));
		// Neither refusal reaches the server as an order.
		assertEquals(null, server.order(1001));
	}

	/** A meals store's cart of apples (120) at its checkout, the rider's home saved. */
	private void toStoreCheckout() throws Exception {
		server.enableService(PHONE, "meals");
		server.addStoreItem("meals", 11, "Apples", "1 kg", 120);
		server.savePlace(PHONE, "Home", "House 12, Sector 15, Chandigarh", 30.7450, 76.7750);
		start.launch();
		start.run(StandInServer.toHome(30.7398, 76.7827));
		start.run("tap \"Other services\"", "tap fabMeals", "tap imageViewPlus", "tap buttonCheckout");
	}

	/**
	 * ICICI UPI at a store's checkout: no order without the rider's UPI address; the order's payment
	 * request is polled, unpaid, until its time runs out, and the checkout comes back.
	 */
	@Test
	public void upiPaymentRequestIsPolledUntilItExpires() throws Exception {
		server.offerPaymentOption(PHONE, 8);
		toStoreCheckout();
		String shown = start.run("tap UPI", "tap buttonPlaceOrder");
		assertTrue(shown, shown.contains("toast: Please enter your UPI address (VPA)\n"));
		shown = start.run("type edtIciciVpa asha@okicici", "tap buttonPlaceOrder", "tap OK", "wait 31");
		assertTrue(shown, shown.contains("[text] A payment request from movex@icici (no. 1001) is waiting in your UPI app\n")
				&& shown.contains("[text] 03:2"));
		// The expiry comes from the server, after the countdown has run on past 200 s.
		shown = start.run("wait 200", "server upiRequestExpired 1001", "wait 10");
		// An expired request ends with a toast and leaves no dialog open.
		assertTrue(shown, shown.contains("toast: The payment request has expired\n") && !shown.contains("dialog:"));
		assertEquals(3, server.order(1001).get("status").getAsInt());
	}

	/** A store's order is held to the prices of its checkout, and a wallet pays it only with the balance for it. */
	@Test
	public void storeOrderIsCheckedForChangedPricesAndWalletBalance() throws Exception {
		server.offerPaymentOption(PHONE, 2);
		server.creditWallet(PHONE, "paytm_balance", 50);
		toStoreCheckout();
		// The price goes from 120 to 150 after the cart was filled.
		server.setStoreItemPrice("meals", 11, 150);
		String shown = start.run("tap buttonPlaceOrder", "tap OK");
		assertTrue(shown, shown.contains("Prices have changed since you filled your cart"));
		shown = start.run("tap Proceed", "tap Cancel", "tap Paytm", "tap buttonPlaceOrder");
		// The new total, 188, is more than the 50 in the Paytm balance.
		assertTrue(shown, shown.contains("[text] ₹188\n") && shown.contains("You don't have enough Paytm balance"));
		assertEquals(null, server.order(1001));
		shown = start.run("tap Cancel", "tap Cash", "tap buttonPlaceOrder", "tap OK"); // the slot's day, as the checkout showed it
		assertTrue(shown, shown.matches("(?s).*Delivery on (Today|Tomorrow), .*"));
	}
}
