package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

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

	@Test
	public void nothingIsShownWhenTheServerCannotBeReached() throws Exception {
		// Stopped before the call, so the request fails.
		server.stop();
		TutorialInfoDialog.INSTANCE.showTutorials(activity, PICKUP);
		// The latest dialog is still the progress dialog, now dismissed, so no tutorial followed
		// the failure.
		MainThread.runUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void nothingIsShownOverAScreenClosedWhileTheTutorialLoads() throws Exception {
		TutorialInfoDialog.INSTANCE.showTutorials(activity, PICKUP);
		MainThread.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The screen closes while the tutorial loads; the progress dialog is dismissed and nothing
		// opens over the finished activity.
		activity.finish();
		MainThread.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}
}
