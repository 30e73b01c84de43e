/*
 * Drives the bid list's adapter through a recording callback and checks two paths to a declined
 * bid: a tap on its decline button, or its own timer running out. The callback records each select
 * and decline in calls. It also answers isBidPlaced from the declined ids, so the adapter's later
 * binds see the declines.
 */
package product.clicklabs.jugnoo.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.ListRows;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.BidConfig;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class BidsPlacedAdapterTest {

	/**
	 * The callbacks, in order, as "select NAME" or "decline NAME WIDGET".
	 */
	private final List<String> calls = new ArrayList<>();
	/**
	 * Ids passed to onBidPlaced; isBidPlaced reads them back.
	 */
	private final List<Integer> declining = new ArrayList<>();
	private final BidInfo asha = new BidInfo(11, "Asha", 120), ravi = new BidInfo(12, "Ravi", 95.5);
	private BidsPlacedAdapter adapter;
	private ListRows rows;

	@Before
	public void setUp() {
		// The currency here makes the bid value show as ₹95.5.
		Data.autoData = new AutoData("INR", "km");
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		rows = new ListRows(activity);
		adapter = new BidsPlacedAdapter(activity, rows.recyclerView, new BidsPlacedAdapter.Callback() {
			@Override
			public void onBidPlaced(BidInfo bidInfo, boolean widgetClicked) {
				calls.add("decline " + bidInfo.getDriverName() + " " + widgetClicked);
				declining.add(bidInfo.getEngagementId());
			}

			@Override
			public void onBidSelected(BidInfo bidInfo) {
				calls.add("select " + bidInfo.getDriverName());
			}

			@Override
			public boolean isBidPlaced(int bidId) {
				return declining.contains(bidId);
			}
		});
		rows.recyclerView.setAdapter(adapter);
	}

	@Test
	public void aTapSelectsABidAndDeclineDeclinesItOnce() {
		adapter.setList(new ArrayList<>(Arrays.asList(asha, ravi)), new BidConfig(0), 1);
		assertEquals("Asha", rows.text(0, R.id.tvDriverName));
		assertEquals("₹95.5", rows.text(1, R.id.tvBidValue));
		// With a BidConfig of 0 the row's timer bar stays hidden.
		assertEquals(View.GONE, rows.row(0).findViewById(R.id.pbBidTime).getVisibility());

		rows.row(1).performClick();
		rows.row(0).findViewById(R.id.tvDeclineBid).performClick();
		// The rebind asks isBidPlaced, which now holds Asha's id, so her decline button hides.
		adapter.notifyDataSetChanged();
		assertEquals(View.GONE, rows.row(0).findViewById(R.id.tvDeclineBid).getVisibility());
		// Tapping the declined row again adds no "select" call.
		rows.row(0).performClick();
		// A tap on the decline button passes widgetClicked true.
		assertEquals(Arrays.asList("select Ravi", "decline Asha true"), calls);
	}

	@Test
	public void aBidIsDeclinedOnItsOwnWhenItsTimeRunsOut() {
		adapter.setList(new ArrayList<>(Arrays.asList(asha)), new BidConfig(10), 1);
		// Asha's timer starts at 0 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Setting the list again at 5 s keeps her timer running and starts Ravi's.
		adapter.setList(new ArrayList<>(Arrays.asList(asha, ravi)), new BidConfig(10), 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// At 11 s only Asha's 10 s have run out; a timeout passes widgetClicked false.
		assertEquals(Arrays.asList("decline Asha false"), calls);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// At 17 s Ravi's timer, started at 5 s, has run out as well.
		assertEquals(Arrays.asList("decline Asha false", "decline Ravi false"), calls);
	}
}
