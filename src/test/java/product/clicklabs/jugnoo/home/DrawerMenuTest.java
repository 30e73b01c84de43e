/*
 * Builds a home-like DrawerLayout in a bare activity, holding the top bar and the menu bar, after
 * signing a rider in through JSONParser with a three-item menu. MenuBar is expected to fill the
 * drawer with the rider's name, phone and menu, and choosing the first item closes the drawer.
 * TopBar's menu icon opens the drawer, and updateTitle with false swaps that icon for a back arrow
 * that finishes the activity. Robolectric draws no frames, so idle steps the drawer's slide by
 * hand after each open or close.
 */
package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {

	private AppCompatActivity activity;
	private DrawerLayout drawerLayout;

	/** A signed-in rider with a three-item menu, and a home-like drawer layout holding both bars. */
	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// Only the user fields the header shows and the sign-in needs.
		JSONObject user = new JSONObject().put("access_token", "token").put("user_id", "1")
				.put("phone_no", "+919876543210").put("user_name", "Asha Rao");
		JSONParser.parseAccessTokenLoginData(activity, new JSONObject().put("user_data", user)
				.put("autos", new JSONObject()));
		// Rows follow this order: position 0 is Get a ride, position 1 is Wallet and position 2 is
		// History.
		Data.userData.setMenuInfoList(new Gson().fromJson("[{\"tag\":\"get_a_ride\",\"name\":\"Get a ride\"},"
				+ "{\"tag\":\"wallet\",\"name\":\"Wallet\"},{\"tag\":\"history\",\"name\":\"History\"}]",
				new TypeToken<ArrayList<MenuInfo>>() {}.getType()));

		drawerLayout = new DrawerLayout(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		drawerLayout.addView(inflater.inflate(R.layout.layout_top_bar, drawerLayout, false));
		drawerLayout.addView(inflater.inflate(R.layout.layout_menu_bar, drawerLayout, false));
		activity.setContentView(drawerLayout);
	}

	/** Lets the drawer's slide run to its end: Robolectric draws no frames, which would step it. */
	private void idle() {
		// Forty 16 ms steps give 640 ms, and computeScroll advances the drawer's scroller at each
		// step.
		for (int frame = 0; frame < 40; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawerLayout.computeScroll();
		}
	}

	private View row(int position) {
		RecyclerView menu = drawerLayout.findViewById(R.id.recyclerViewMenu);
		// The view holder exists only once the row is laid out, so call this after idle.
		return menu.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void theDrawerShowsTheRiderAndTheirMenuAndGetARideClosesIt() {
		new MenuBar(activity, drawerLayout);
		// Opening without animation still needs idle for the list rows to be laid out.
		drawerLayout.openDrawer(GravityCompat.START, false);
		idle();

		assertEquals("Asha Rao", ((TextView) drawerLayout.findViewById(R.id.textViewUserName)).getText().toString());
		assertEquals("+919876543210", ((TextView) drawerLayout.findViewById(R.id.textViewUserPhone)).getText().toString());
		assertEquals(3, ((RecyclerView) drawerLayout.findViewById(R.id.recyclerViewMenu)).getAdapter().getItemCount());
		assertEquals("Wallet", ((TextView) row(1)).getText().toString());

		// Get a ride is expected to close the drawer instead of opening a screen.
		row(0).performClick();
		idle();
		assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void theTopBarsMenuOpensTheDrawerAndBackGoesBack() {
		TopBar topBar = new TopBar(activity, drawerLayout);
		idle();

		topBar.imageViewMenu.performClick();
		idle();
		assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));

		// false hides the menu icon and shows the back arrow.
		topBar.updateTitle(false, "Receipt");
		assertEquals(View.GONE, topBar.imageViewMenu.getVisibility());
		assertEquals(View.VISIBLE, topBar.imageViewBack.getVisibility());
		assertEquals("Receipt", topBar.textViewTitle.getText().toString());

		topBar.imageViewBack.performClick();
		assertTrue(activity.isFinishing());
	}
}
