/*
 * Checks WalletSelectionErrorDialog, which shows a wallet error with a positive and a negative way
 * out, against the payment modes the signed-in user has enabled. signIn builds a login answer with
 * payment_mode_config_data and parses it with JSONParser, so the dialog can read those modes from
 * the logged-in data. Each callback records which button ran and whether the dialog was still
 * showing, which lets the tests check that the dialog closes before it reports.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.JSONParser;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class WalletSelectionErrorDialogTest {

	private AppCompatActivity activity;
	/** What the callbacks saw: which one ran, and whether the dialog was still showing then. */
	private final List<String> calls = new ArrayList<>();
	/**
	 * Assigned from showError's return before any click, so the callbacks can call isShowing on
	 * it.
	 */
	private Dialog dialog;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	/** Signs in with an answer configuring these payment modes, each {payment option, enabled}. */
	private void signIn(int[]... modes) throws Exception {
		JSONArray configs = new JSONArray();
		for (int[] mode : modes) {
			// Each pair becomes one config entry: payment_option is the first value and enabled is
			// the second.
			configs.put(new JSONObject().put("payment_option", mode[0]).put("enabled", mode[1]));
		}
		JSONObject user = new JSONObject().put("access_token", "token").put("user_id", "1")
				.put("payment_mode_config_data", configs);
		// Wraps the user under user_data, alongside an empty autos object.
		JSONParser.parseAccessTokenLoginData(activity, new JSONObject().put("user_data", user)
				.put("autos", new JSONObject()));
	}

	private Dialog show(boolean hidePositive, String positiveText) {
		dialog = new WalletSelectionErrorDialog(activity, new WalletSelectionErrorDialog.Callback() {
			@Override
			public void onPositiveClick() {
				calls.add("positive, showing " + dialog.isShowing());
			}

			@Override
			public void onNegativeClick() {
				calls.add("negative, showing " + dialog.isShowing());
			}
		}).showError("Your Paytm balance is low", hidePositive, positiveText);
		return dialog;
	}

	private Button button(int id) {
		return dialog.findViewById(id);
	}

	@Test
	public void withAnotherModeToPayBothWaysOutAreOffered() throws Exception {
		// Modes 1 and 2 are enabled and mode 3 is off. An empty positive text is expected to fall
		// back to add_money_to_wallet.
		signIn(new int[]{1, 1}, new int[]{2, 1}, new int[]{3, 0});
		show(false, "");
		assertEquals(activity.getString(R.string.add_money_to_wallet), button(R.id.buttonPositive).getText().toString());
		button(R.id.buttonNegative).performClick();
		// showing false: the dialog has closed before onNegativeClick runs.
		assertEquals(List.of("negative, showing false"), calls);
	}

	@Test
	public void withOneModeOnlyTheWalletCanBeToppedUp() throws Exception {
		// Only mode 2 is enabled, so the negative button is expected to be GONE and the given
		// positive text to be used.
		signIn(new int[]{2, 1}, new int[]{1, 0});
		show(false, "Add Paytm cash");

		assertEquals(View.GONE, button(R.id.buttonNegative).getVisibility());
		assertEquals("Add Paytm cash", button(R.id.buttonPositive).getText().toString());
		button(R.id.buttonPositive).performClick();
		assertEquals(List.of("positive, showing false"), calls);
	}

	@Test
	public void theBackdropClosesItAnsweringNeither() throws Exception {
		// The positive button is hidden and its text is null. Closing through the backdrop is
		// expected to call neither callback.
		show(true, null);
		dialog.findViewById(R.id.linearLayoutInner).performClick();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.relative).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(calls.isEmpty());
	}
}
