/*
 * Inflates the floating action menu into a bare activity for a user with only meals enabled. It
 * listens on the local broadcast "fatafat-cart-broadcast" and checks what FABViewTest does with
 * that menu. Opening the menu shows the Meals item and hides Pay. Choosing Meals closes the menu,
 * sets Data.deepLinkIndex to the meal page and sends one broadcast carrying the flag. The static
 * user and deep link index are reset after the test so later tests start signed out.
 */
package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.UserData;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class FABViewTestTest {

	@After
	public void signOut() {
		Data.userData = null;
		Data.deepLinkIndex = -1;
	}

	@Test
	public void menuOpensTheUsersServicesAndAChoiceAsksHomeToOpenIt() throws Exception {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		View view = activity.getLayoutInflater().inflate(R.layout.layout_fab, null);
		activity.setContentView(view);
		Data.userData = new UserData("token", "1", "id", "99");
		// Only meals_enabled is set, so Meals is the item expected to show and Pay stays hidden.
		Data.userData.parseUserData(new JSONObject().put("meals_enabled", 1), true);
		List<Integer> flags = new ArrayList<>();
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			// -1 marks a broadcast that came without a flag extra.
			@Override public void onReceive(Context context, Intent intent) { flags.add(intent.getIntExtra("flag", -1)); }
		}, new IntentFilter("fatafat-cart-broadcast"));
		FABViewTest fab = new FABViewTest(activity, view);
		View items = activity.findViewById(R.id.fabItems);

		activity.findViewById(R.id.fabMenuButton).performClick();
		assertTrue(fab.fabMenu.isOpened());
		assertEquals(View.VISIBLE, items.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fabMeals).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fabPay).getVisibility());

		activity.findViewById(R.id.fabMeals).performClick();
		// Local broadcasts and the menu's closing run on the main looper, so it is idled before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fab.fabMenu.isOpened());
		assertEquals(View.GONE, items.getVisibility());
		assertEquals(AppLinkIndex.MEAL_PAGE.getOrdinal(), Data.deepLinkIndex);
		// Exactly one broadcast is expected, carrying this flag.
		assertEquals(List.of(122112), flags);
	}
}
