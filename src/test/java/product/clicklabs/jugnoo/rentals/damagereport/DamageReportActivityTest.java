/*
 * Runs DamageReportActivity against a local ApiServer that records the damage reports it receives
 * per engagement id. Before each test the server is started and the logged-in data is cleared, and
 * afterwards the server is stopped, so no session or report carries over. The one test walks the
 * screen in the order a user would: an empty submit, a photo picked through the system picker,
 * then a described submit, and finally it reads what the server stored.
 */
package product.clicklabs.jugnoo.rentals.damagereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MainThread;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class DamageReportActivityTest {

	private ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// Data keeps the session in static state, so it is reset before each test.
		Data.clearDataOnLogout();
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
	}

	@Test
	public void theDamageIsReportedForTheRideWithItsPhoto() throws Exception {
		StandInServer.signIn(server);
		// The report is filed under this engagement id; the last assertion checks it went nowhere
		// else.
		Data.autoData.setEngagementId("4711");
		DamageReportActivity activity = Robolectric.buildActivity(DamageReportActivity.class).setup().get();
		EditText description = activity.findViewById(R.id.etDamageDescription);

		// Nothing described: nothing is sent
		activity.findViewById(R.id.btnSubmitReport).performClick();
		// An empty description only puts the error on the field; nothing is sent.
		assertEquals(activity.getString(R.string.describe_the_damage), description.getError().toString());

		activity.findViewById(R.id.btnAddPhoto).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Gives the picked content URI 1234 bytes to read, so the server can be checked for that
		// size.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[1234]));
		// Hands the picker's result back to the activity as if the user had chosen the image.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ivDamagePhoto).getVisibility());

		description.setText("  Rear brake does not hold ");
		activity.findViewById(R.id.btnSubmitReport).performClick();
		// The submit does not complete at once; the main thread runs until the activity finishes
		// itself after the send.
		MainThread.runUntil(activity::isFinishing);
		List<JsonObject> reports = server.damageReportsOf("4711");
		assertEquals(1, reports.size());
		// Leading and trailing spaces of the typed text are trimmed before sending.
		assertEquals("Rear brake does not hold", reports.get(0).get("description").getAsString());
		assertEquals(1234, reports.get(0).get("image_bytes").getAsInt());
		assertTrue(server.damageReportsOf("other").isEmpty());
	}
}
