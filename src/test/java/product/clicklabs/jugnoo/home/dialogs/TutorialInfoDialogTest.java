package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.MainThread;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class TutorialInfoDialogTest {

	private static final LatLng PICKUP = new LatLng(30.7333, 76.7794);

	private ApiServer server;
	private AppCompatActivity activity;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
	}

	/** Opens the tutorial as the home screen's tutorial banner does, and waits for the pages. */
	private Dialog showTutorial() throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		TutorialInfoDialog.INSTANCE.showAddToll(activity, PICKUP);
		MainThread.runUntil(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.viewPagerInfo) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theServersPagesAreShownAndPagedThrough() throws Exception {
		Dialog dialog = showTutorial();
		assertTrue(dialog.isShowing());
		ViewPager pager = dialog.findViewById(R.id.viewPagerInfo);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((TabLayout) dialog.findViewById(R.id.tabDots)).getTabCount());
		assertEquals("Set your pickup", ((TextView) pager.getChildAt(0).findViewById(R.id.tvInfoTitle)).getText().toString());

		dialog.findViewById(R.id.ivNext).performClick();
		assertEquals(1, pager.getCurrentItem());
		dialog.findViewById(R.id.ivNext).performClick();
		assertEquals(2, pager.getCurrentItem());
		dialog.findViewById(R.id.ivNext).performClick();
		assertFalse(dialog.isShowing());

		Dialog again = showTutorial();
		assertTrue(again.isShowing());
		again.findViewById(R.id.imageViewClose).performClick();
		assertFalse(again.isShowing());
	}

	@Test
	public void nothingIsShownWhenTheServerCannotBeReached() throws Exception {
		server.stop();
		TutorialInfoDialog.INSTANCE.showAddToll(activity, PICKUP);
		MainThread.runUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}
}
