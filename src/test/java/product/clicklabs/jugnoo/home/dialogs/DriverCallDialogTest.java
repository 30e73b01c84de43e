package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class DriverCallDialogTest {

	/** The home screen's side: it hosts the dialog and hears the rider's answer. */
	public static class HostActivity extends AppCompatActivity implements DriverCallDialog.CallDriverListener {
		int calls;

		@Override
		public void onCallDriver() {
			calls++;
		}
	}

	private HostActivity activity;

	@Before
	public void signedIn() {
		Data.autoData = new AutoData("INR", "km");
		activity = Robolectric.buildActivity(HostActivity.class).setup().get();
	}

	/** Shows the dialog the way HomeActivity.showDriverCallDialog does. */
	private DriverCallDialog show(String drop) {
		FragmentTransaction fts = activity.getSupportFragmentManager().beginTransaction();
		DriverCallDialog frag = DriverCallDialog.newInstance(new RequestRideConfirm("Sector 17", drop, "Auto", 1, 2,
				"₹100 - ₹150", 0, 100, 150, 1, false));
		frag.show(fts, DriverCallDialog.class.getSimpleName());
		shadowOf(Looper.getMainLooper()).idle();
		return frag;
	}

	private static View view(DriverCallDialog dialog, int id) {
		return dialog.requireView().findViewById(id);
	}

	private void click(DriverCallDialog dialog, int id) {
		view(dialog, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(DriverCallDialog.class.getSimpleName()));
	}

	@Test
	public void aDriverIsCalled() {
		click(show("Railway Station"), R.id.btnCallDriver);
		assertEquals(1, activity.calls);
	}

	@Test
	public void withNoDropTheRowIsHiddenAndCancelCallsNoOne() {
		DriverCallDialog dialog = show("");
		assertEquals(View.GONE, view(dialog, R.id.tvDrop).getVisibility());

		click(dialog, R.id.btnCancel);
		assertEquals(0, activity.calls);
	}
}
