package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import product.clicklabs.jugnoo.JobsTest;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.PaymentOption;

/**
 * The rider's account on the home screen, run from the launcher through the start against the API
 * server stand-in: coupons, notes, payment options and wallets; pushes, deep links, the
 * drawer and back.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobsTest {

	private static final String PHONE = StandInServer.PHONE;

	@Before
	public void setUp() throws Exception {
		start.launch();
		// Driver d1 has vehicle type 1, the auto, so the auto is the ride chosen by default.
		start.run("server addPlace p1 \"Sector 17 Plaza, Chandigarh\" 30.7398 76.7827", "server placeDriver d1 30.7420 76.7850 1");
	}

	/**
	 * The rider picks a coupon (one for cars only does not apply to an auto), pays by their
	 * linked Paytm, shown with its balance, writes a note for the driver, and the request carries
	 * all three.
	 */
	@Test
	public void theRideIsRequestedWithTheCouponThePaymentOptionAndTheNoteChosen() throws Exception {
		server.addCoupon(PHONE, 11, "Flat 20 off", 20);
		server.addCoupon(PHONE, 12, "Car ride 50 off", 50);
		// Coupon 12 is limited to vehicle type 3, the car, so it does not apply to the default
		// auto ride.
		server.limitCouponToVehicle(PHONE, 12, 3);
		server.offerPaymentOption(PHONE, PaymentOption.PAYTM.getOrdinal());
		// The Paytm balance of 150 is what the payment list shows as "Paytm: ₹150".
		server.creditWallet(PHONE, "paytm_balance", 150);
		start.run(StandInServer.toHome(30.7398, 76.7827));

		String shown = start.run("tap textViewSeeCoupons", "tap \"Car ride 50 off\"");
		// The refused coupon is not applied, and the rider stays on the coupon list to pick
		// another.
		assertTrue(shown, shown.contains("toast: This coupon does not apply to this ride"));
		shown = start.run("tap \"Flat 20 off\"");
		// The home summary lists the payment, the vehicle and the coupon, in that order.
		assertTrue(shown, shown.contains("[text] Cash\n    [text] Auto\n    [text] Flat 20 off\n"));

		shown = start.run("tap textViewPaymentMode");
		assertTrue(shown, shown.contains("[text] Cash\n    [text] Razorpay\n    [text] Paytm: ₹150\n"));
		shown = start.run("tap \"Paytm: ₹150\"");
		assertTrue(shown, shown.contains("[text] Paytm\n    [text] Auto\n    [text] Flat 20 off\n"));

		// the note is written on the confirm screen, which the request shows
		HomeActivity home = (HomeActivity) start.front();
		home.notesLayout.performClick();
		start.run("type editTextNotes \"Gate 2, by the fountain\"", "tap buttonSave");

		// The deadline is pushed to the far future, so the search has not run out when the poll
		// below runs.
		home.searchDeadline = Long.MAX_VALUE;
		new LocationPollTask(home).run();
		Map<String, String> asked = server.rideRequestOf(PHONE);
		// The coupon is sent by its account id, 11, not by its title.
		assertEquals("11", asked.get("coupon_to_apply"));
		// The payment mode is sent as the option's ordinal.
		assertEquals(String.valueOf(PaymentOption.PAYTM.getOrdinal()), asked.get("preferred_payment_mode"));
		assertEquals("Gate 2, by the fountain", asked.get("customer_note"));
	}

	/** A wallet without money is refused at the ride request, offering other options or money added. */
	@Test
	public void aWalletWithoutMoneyIsRefusedAtTheRequest() throws Exception {
		server.offerPaymentOption(PHONE, PaymentOption.PAYTM.getOrdinal());
		start.run(StandInServer.toHome(30.7398, 76.7827));
		// No wallet was credited here, so Paytm shows ₹0.
		String shown = start.run("tap textViewPaymentMode", "tap \"Paytm: ₹0\"", "tap \"Request a ride\"");
		assertTrue(shown, shown.contains("[text] Your Paytm balance is too low, please choose another payment option\n"
				+ "    [button] Add money to wallet\n    [button] Choose other mode to pay\n"));
		// The screen is assigned inside the assert, so a failure message shows what was on screen.
		assertTrue(shown = start.run("tap \"Choose other mode to pay\""), shown.contains("[text] Choose how to pay\n"));
		shown = start.run("tap \"Paytm: ₹0\"", "tap \"Request a ride\"", "tap \"Add money to wallet\"");
		assertTrue(shown, shown.contains("[text] Add money to Paytm\n"));
		// No ride request reached the server in any of the three tries.
		assertEquals(null, server.rideRequestOf(PHONE));
	}

	/** The wallets' balances; money added (a wrong amount refused) stays unpaid; cash added by a driver. */
	@Test
	public void theWalletShowsTheBalancesAndMoneyAddedThroughTheGatewayStaysUnpaid() throws Exception {
		// The jugnoo_balance wallet is the one shown as "Rider Cash".
		server.creditWallet(PHONE, "jugnoo_balance", 75);
		start.run(StandInServer.toHome(30.7398, 76.7827));

		String shown = start.run("tap Menu", "tap Wallet");
		assertTrue(shown, shown.contains("[PaymentActivity]"));
		assertTrue(shown, shown.contains("[text] Rider Cash: ₹75\nPaytm: ₹0\n"));
		// An amount of 0 is refused before any payment starts.
		shown = start.run("type editTextAmount 0", "tap buttonAddMoney");
		assertTrue(shown, shown.contains("error: Please enter an amount above zero"));
		shown = start.run("type editTextAmount 200", "tap buttonAddMoney");
		assertTrue(shown, shown.contains("The payment of 200 was not completed, so no money was added"));

		// The server is credited before the push, so checking the balance reads 75 + 100 = 175,
		// the same as the push's 'balance'.
		server.creditWallet(PHONE, "jugnoo_balance", 100);
		// The two backs leave the add-money screen and the wallet. The flag 205 push then shows
		// the rider-cash-added dialog.
		shown = start.run("back", "back", "push \"{'flag': 205, 'balance': 175, 'message': 'Your driver added ₹100'}\"");
		assertTrue(shown, shown.contains("[text] Rider cash added\n    [text] Your driver added ₹100\n"));
		shown = start.run("tap \"Check balance\"");
		assertTrue(shown, shown.contains("[text] Rider Cash: ₹175\n"));
	}

	/** The checkout: what is left of an ended ride's fare is paid online, in a way chosen (none: refused); it stays unpaid. */
	@Test
	public void whatIsLeftOfTheFareIsPaidOnlineInAWayChosen() throws Exception {
		start.run("server placeDriver d2 30.7370 76.7800 3", "server describeDriver d2 \"Meena Singh\" 9000000002 \"CH01 CD 5678\" 4.9");
		start.run(StandInServer.toHome(30.7398, 76.7827));
		// The 6-second wait lets the request's poll learn that d2 took the ride before the ride
		// pushes arrive.
		start.run("tap Car", "tap \"Request a ride\"", "server acceptRequest d2", "wait 6", "push {driverArrived 1001}",
				"push {startRide 1001}", "push {endRide 1001 4.5}");
		String shown = start.run("tap \"Pay online\"");
		// Nothing was paid during the ride, so all of the ₹123 fare is left, and Razorpay is the
		// only way offered.
		assertTrue(shown, shown.contains("[text] To pay: ₹123 of the fare ₹123\n    [button] Razorpay\n    [button] Pay\n"));
		// Pay with no way chosen only shows a toast.
		assertTrue(start.run("tap btnPay").contains("toast: Please choose how to pay\n"));
		shown = start.run("tap Razorpay", "tap btnPay");
		assertTrue(shown, shown.contains("dialog:\n    [text] The payment could not be made: the ride is still unpaid\n"));
	}

	/**
	 * A push shown as a dialog when home opens, its button's deep link opening the wallet (one for a
	 * service the rider does not have opens nothing); the drawer's items open their screens (Free rides: the
	 * referral earnings); back comes home.
	 */
	@Test
	public void aPushsDeepLinkAndTheDrawersItemsOpenTheirScreensAndBackComesHome() throws Exception {
		String shown = start.run("push \"{'show_dialog': 1, 'title': 'Weekend offer', 'message': 'Ride free',"
				+ " 'button_text': 'Add money', 'deepindex': 1}\"");
		// A push that comes before home opens is not shown yet. It is kept and shown when home
		// opens.
		assertFalse(shown, shown.contains("dialog:"));
		shown = start.run(StandInServer.toHome(30.7398, 76.7827));
		assertTrue(shown, shown.contains("dialog:\n    [image] Close\n    [text] Weekend offer\n    [text] Ride free\n    [button] Add money\n"));
		// Deep index 1 opens the wallet.
		assertTrue(start.run("tap \"Add money\"").contains("[PaymentActivity]"));
		start.run("back");
		// The rider has no such service, so the link opens nothing and home stays in front.
		DeepLinkAction.handleDeepLink((HomeActivity) start.front(), null, AppLinkIndex.FRESH_PAGE.getOrdinal());
		assertTrue(start.run("wait 0.1").contains("[HomeActivity]"));

		shown = start.run("tap Menu");
		assertTrue(shown, shown.contains("[text] Asha Rao\n    [text] " + PHONE + "\n    [text] Get a ride\n    [text] Wallet\n"
				+ "    [text] Free rides\n    [text] Support\n"));
		server.recordReferral(PHONE, "Meena", 0, null); // pending: no date, nothing earned yet
		// The join time is shown as a date, e.g. "2026-12-01 10:30:00" becomes "01 Dec, 2026".
		server.recordReferral(PHONE, "Ravi Kumar", 50, "2026-12-01 10:30:00");
		shown = start.run("tap \"Free rides\"");
		assertTrue(shown, shown.contains("[ShareActivity]") && shown.contains("[text] Ravi Kumar joined with your code\n"
				+ "    [text] 01 Dec, 2026\n") && shown.contains("[text] ₹50\n    [text] Meena\n    [text] ₹0\n"));
		shown = start.run("back");
		assertTrue(shown, shown.contains("[HomeActivity]"));
		// Coming back from the referral screen leaves the drawer closed.
		assertFalse(shown, shown.contains("Free rides"));
		assertTrue(start.run("tap Menu", "tap \"Asha Rao\"").contains("[AccountActivity]"));
		// The first back leaves the account screen. On home, one back only warns and does not
		// quit.
		assertTrue(start.run("back", "back").contains("toast: Press back again to quit"));
	}
}
