/*
 * Shows InAppCampaignDialog with a bitmap and a link. With a link, tapping the image closes the
 * dialog, reports the close once and opens the link in a VIEW intent. With an empty link the image
 * does nothing, and only the close button ends the dialog, again reporting the close once.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class InAppCampaignDialogTest {

	private AppCompatActivity activity;
	/** Times the caller heard the dialog close; the dialog tells it once the close is handled. */
	private int dismissed;
	/**
	 * Only the identity of this bitmap is checked: the image view must hold this same object.
	 */
	private final Bitmap bitmap = Bitmap.createBitmap(360, 540, Bitmap.Config.ARGB_8888);

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	private Dialog show(String actionUrl) {
		return new InAppCampaignDialog(activity, new InAppCampaignDialog.Callback() {
			@Override
			public void onDialogDismiss() {
				dismissed++;
			}
		}).show(actionUrl, bitmap);
	}

	@Test
	public void theCampaignImageOpensItsLink() {
		Dialog dialog = show("https://example.com/offer");
		ImageView image = dialog.findViewById(R.id.imageViewCampaign);
		assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());

		image.performClick();
		// The close is reported through the main looper, so the looper is idled before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, dismissed);
		// The intent the dialog started through the activity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/offer", intent.getDataString());
	}

	@Test
	public void withoutALinkTheImageStaysAndCloseDismisses() {
		Dialog dialog = show("");
		dialog.findViewById(R.id.imageViewCampaign).performClick();
		assertTrue(dialog.isShowing());
		// With an empty link, no activity is started and the dialog stays open.
		assertNull(shadowOf(activity).getNextStartedActivity());

		dialog.findViewById(R.id.imageViewClose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, dismissed);
	}
}
