/*
 * Checks SaveLocationDialog end to end against a local ApiServer. A named drop location is saved
 * and then comes back from the saved-address fetch, while a skipped pickup reaches the host and
 * saves nothing. Each test clears logged-in data, builds a host activity that implements
 * SaveLocationListener, and signs in before showing the dialog. fetchedPlaces asks the server for
 * the stored addresses through ApiFetchUserAddress and turns each result into one comparable line.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MainThread;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class SaveLocationDialogTest {

	/** The home screen's side: it hosts the dialog and hears a skip. */
	public static class HostActivity extends AppCompatActivity implements SaveLocationDialog.SaveLocationListener {
		final List<Boolean> skipped = new ArrayList<>();

		@Override
		public void onSkipSaveLocation(boolean isPickup) {
			skipped.add(isPickup);
		}
	}

	private ApiServer server;
	private HostActivity activity;

	@Before
	public void signIn() throws Exception {
		server = StandInServer.start();
		// Clears user data left by an earlier test before the activity is built; signIn then fills
		// it again.
		Data.clearDataOnLogout();
		activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		StandInServer.signIn(server);
	}

	@After
	public void stopServer() {
		StandInServer.stop(server);
	}

	/** Shows the dialog the way HomeActivity.showSaveLocationDialog does. */
	private SaveLocationDialog show(boolean isPickup) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// Puts the transaction on the back stack, the same way the helper's comment says the home
		// screen does.
		ft.addToBackStack(null);
		// The coordinates and address given here are what the saved place is expected to carry in
		// theDropIsSavedUnderItsName.
		SaveLocationDialog dialog = SaveLocationDialog.newInstance(30.7398, 76.7827, "Sector 17 Plaza", isPickup, 300 - 10);
		dialog.show(ft, "dialog");
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static View view(SaveLocationDialog dialog, int id) {
		return dialog.requireView().findViewById(id);
	}

	private boolean shown() {
		return activity.getSupportFragmentManager().findFragmentByTag("dialog") != null;
	}

	private static List<String> fetchedPlaces(AppCompatActivity activity) throws InterruptedException {
		// Empties the cached results first, so the returned list holds only what this fetch added.
		Data.userData.getSearchResults().clear();
		List<String> finished = new ArrayList<>();
		new ApiFetchUserAddress(activity, new ApiFetchUserAddress.Callback() {
			public void onSuccess() { }
			public void onFinish() { finished.add("finish"); }
			public void onFailure() { }
			public void onRetry(View dialogView) { }
			public void onNoRetry(View dialogView) { }
		}).fetch(false);
		// Waits with MainThread.runUntil until onFinish has added its marker, meaning the fetch
		// has ended.
		MainThread.runUntil(() -> !finished.isEmpty());
		return Data.userData.getSearchResults().stream()
				.map(place -> place.getName() + ": " + place.getAddress() + " " + place.getLatLng())
				.collect(Collectors.toList());
	}

	@Test
	public void theDropIsSavedUnderItsName() throws Exception {
		SaveLocationDialog dialog = show(false);
		assertEquals("Save your drop location", ((TextView) view(dialog, R.id.textViewTitle)).getText().toString());
		assertEquals("Sector 17 Plaza", ((TextView) view(dialog, R.id.textViewAddress)).getText().toString());

		// a place needs a name
		view(dialog, R.id.buttonSave).performClick();
		EditText name = (EditText) view(dialog, R.id.editTextName);
		// Save with an empty name is expected to set this error and keep the dialog open.
		assertEquals("Please name the place", name.getError().toString());

		// The name is padded with spaces; the saved name is expected to come back trimmed to Gym.
		name.setText(" Gym ");
		view(dialog, R.id.buttonSave).performClick();
		// The dialog is expected to close once the save has finished.
		MainThread.runUntil(() -> !shown());
		// The saved place is in the cache right after saving; the fetch below clears that cache
		// and reloads it from the server.
		assertEquals(1, Data.userData.getSearchResults().size());
		assertEquals(List.of("Gym: Sector 17 Plaza lat/lng: (30.7398,76.7827)"), fetchedPlaces(activity));
		assertEquals(List.of(), activity.skipped);
	}

	@Test
	public void aSkippedPickupIsNotSaved() throws Exception {
		SaveLocationDialog dialog = show(true);
		view(dialog, R.id.buttonSkip).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertEquals(List.of(true), activity.skipped);
		// The skip reached the host with isPickup true, and the server holds no place.
		assertEquals(List.of(), fetchedPlaces(activity));
	}
}
