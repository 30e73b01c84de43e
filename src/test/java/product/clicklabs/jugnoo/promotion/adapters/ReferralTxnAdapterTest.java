/*
 * Drives ReferralTxnAdapter inside a real RecyclerView on a Robolectric activity and reads the
 * bound rows back by view id. setUp switches the default zone to Asia/Kolkata before building the
 * adapter, and restoreTimeZone puts the saved zone back, so the expected clock times hold on any
 * machine and leak into no other test. Each check calls setItems and then reads rows through text,
 * which lays the list out again so that the new data gets bound.
 */
package product.clicklabs.jugnoo.promotion.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import product.clicklabs.jugnoo.promotion.models.ReferralTxn;
import product.clicklabs.jugnoo.promotion.models.ReferralUser;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
/** The earnings rows show the server's UTC times in the phone's time zone (ShareActivity's job test runs in UTC). */
public class ReferralTxnAdapterTest {

	private final Gson gson = new Gson();
	/**
	 * Default zone saved in setUp, so restoreTimeZone can undo the switch to Asia/Kolkata.
	 */
	private TimeZone timeZone;
	private RecyclerView recyclerView;
	private ReferralTxnAdapter adapter;
	/**
	 * Counts calls of the show-more callback passed to the adapter; JUnit builds a fresh instance
	 * per test, so it starts at zero.
	 */
	private int showMoreTaps;

	@Before
	public void setUp() {
		timeZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		recyclerView = new RecyclerView(activity);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		adapter = new ReferralTxnAdapter(activity, "INR", () -> showMoreTaps++);
		recyclerView.setAdapter(adapter);
		activity.setContentView(recyclerView);
	}

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(timeZone);
	}

	/**
	 * Measures and lays out the list at 480 by 1600 before looking up the holder, since holders
	 * exist only after a layout pass; a position with no holder would make the itemView lookup
	 * throw.
	 */
	private String text(int position, int id) {
		recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		recyclerView.layout(0, 0, 480, 1600);
		View row = recyclerView.findViewHolderForAdapterPosition(position).itemView;
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void bindsTransactionsWithLocalDateTimeAndAmount() {
		List<Object> items = new ArrayList<>(Arrays.asList(
				gson.fromJson("{\"text\":\"Ride by Asha\",\"date\":\"2024-03-05 14:30:00\",\"amount\":50}", ReferralTxn.class),
				gson.fromJson("{\"text\":\"Order by Ravi\",\"date\":\"2024-12-31T20:15:00.000Z\",\"amount\":1250.5}", ReferralTxn.class)));
		// The second argument is the total on the server; it equals the two items loaded, so no
		// show-more row is added.
		adapter.setItems(items, 2);

		assertEquals(2, adapter.getItemCount());
		// The transaction text lands in tvTime and the clock time in tvInfo.
		assertEquals("Ride by Asha", text(0, R.id.tvTime));
		// 14:30 UTC plus the five and a half hours of Asia/Kolkata gives 20:00, shown as 08:00 PM.
		assertEquals("08:00 PM", text(0, R.id.tvInfo));
		assertEquals("05 Mar, 2024", text(0, R.id.tvDate));
		assertEquals("₹50", text(0, R.id.tvAmount));
		// 20:15 UTC on 31 Dec plus 5:30 passes midnight, so both the time and the date on the next
		// line move into the new year.
		assertEquals("01:45 AM", text(1, R.id.tvInfo));
		assertEquals("01 Jan, 2025", text(1, R.id.tvDate));
		// The amount keeps its one decimal and gains a thousands separator, while 50 above shows
		// no decimals.
		assertEquals("₹1,250.5", text(1, R.id.tvAmount));
	}

	@Test
	public void moreOnTheServerThanLoadedEndsInShowMore() {
		adapter.setItems(new ArrayList<>(Arrays.asList(
				gson.fromJson("{\"text\":\"Ride by Asha\",\"date\":\"2024-03-05 14:30:00\",\"amount\":50}", ReferralTxn.class))), 3);
		// One item loaded out of 3 on the server gives that item plus one show-more row.
		assertEquals(2, adapter.getItemCount());
		assertEquals("Show more", text(1, R.id.textViewShowMore));
		// Tapping the show-more row calls the callback once.
		recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals(1, showMoreTaps);
	}

	@Test
	public void aReferredUserWithoutADateShowsNoneInARecycledRow() {
		adapter.setItems(new ArrayList<>(Arrays.asList(
				gson.fromJson("{\"name\":\"Ravi\",\"date\":\"2024-03-05 14:30:00\",\"amount\":50}", ReferralUser.class))), 1);
		assertEquals("05 Mar, 2024", text(0, R.id.tvDate));
		// Same position again, so the row that was bound to Ravi is reused; Meena's JSON has no
		// date, so the old date and time must be cleared rather than left standing.
		adapter.setItems(new ArrayList<>(Arrays.asList(gson.fromJson("{\"name\":\"Meena\",\"amount\":0}", ReferralUser.class))), 1);
		assertEquals("Meena", text(0, R.id.tvTime));
		assertEquals("", text(0, R.id.tvDate));
		assertEquals("", text(0, R.id.tvInfo));
	}
}
