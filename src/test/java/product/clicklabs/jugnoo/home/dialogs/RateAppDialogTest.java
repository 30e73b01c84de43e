/*
 * Checks that RateAppDialog, fed a RateAppDialogContent parsed with Gson from server-style JSON,
 * shows the given title, message and button texts. It also checks that each button closes the
 * dialog and that Rate opens the app's store page. When the button texts are missing, the rate_now
 * and later string resources are expected instead. A second case registers only a browser activity
 * for the https store page and turns on activity checking, and the test expects that page to be
 * opened instead of the market link.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {

	private AppCompatActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	private Dialog show(String json) {
		// Gson maps the JSON keys onto the model, and the dialog's show returns the Dialog it
		// displays.
		return new RateAppDialog(activity).show(new Gson().fromJson(json, RateAppDialogContent.class));
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void theServersTextsAreShownAndRateOpensTheStorePage() {
		Dialog dialog = show("{\"title\":\"Enjoying your rides?\",\"text\":\"Tell others about us\","
				+ "\"confirm_button_text\":\"Sure\",\"cancel_button_text\":\"Not now\"}");
		assertEquals("Enjoying your rides?", text(dialog, R.id.textViewTitle));
		assertEquals("Tell others about us", text(dialog, R.id.textViewMessage));
		assertEquals("Sure", text(dialog, R.id.buttonRate));
		assertEquals("Not now", text(dialog, R.id.buttonLater));

		dialog.findViewById(R.id.buttonRate).performClick();
		assertFalse(dialog.isShowing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// With activity checking left off, Robolectric records the started intent even though
		// nothing is registered for the market scheme.
		assertEquals("market://details?id=production.movex.customer", intent.getDataString());
	}

	@Test
	public void withoutAStoreAppTheWebPageOpensAndLaterJustCloses() {
		// Empty text and no button keys: both buttons are expected to fall back to string
		// resources.
		Dialog dialog = show("{\"title\":\"Rate us\",\"text\":\"\"}");
		assertEquals(activity.getString(R.string.rate_now), text(dialog, R.id.buttonRate));
		assertEquals(activity.getString(R.string.later), text(dialog, R.id.buttonLater));
		dialog.findViewById(R.id.buttonLater).performClick();
		assertFalse(dialog.isShowing());
		// Later only closes the dialog, so no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Only a browser is installed.
		String webPage = "https://play.google.com/store/apps/details?id=production.movex.customer";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
		// With checking on, starting an intent that nothing resolves fails instead of being
		// recorded, and the test then expects the https page to be the activity started.
		shadowOf(activity.getApplication()).checkActivities(true);
		dialog = show("{\"title\":\"Rate us\",\"text\":\"\"}");
		dialog.findViewById(R.id.buttonRate).performClick();
		assertEquals(webPage, shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
