package product.clicklabs.jugnoo;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.mimevo.retrofit.model.PlaceOrderResponse;

import org.json.JSONObject;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.home.AppInterruptHandler;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import production.movex.customer.R;

/**
 * Where the app's pushes arrive: the push's "message" extra is the server's JSON with its "flag".
 * A ride's steps (driver accepted, arrived, ride started, ended) and money added to the rider's
 * cash go to the home screen while it is open ({@link HomeActivity#appInterruptHandler}); the
 * pushes the home screen listens for by broadcast (push flags, app switches) go out as "fatafat-cart-broadcast" with the flag and the
 * message. A push the open home screen does not take is shown as a notification that opens the
 * app. A push to show as a dialog ("show_dialog" 1: title, message, picture or video, a button with
 * a deep link or a URL) is kept for the home screen, which shows it as it opens (PushDialog).
 */
public class GCMIntentService extends IntentService {

	private static final String TAG = GCMIntentService.class.getSimpleName();
	private static final String CHANNEL_ID = "rides";
	private static final int NOTIFICATION_ID = 1;

	public GCMIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Without a "message" extra there is nothing to read, so the push is dropped.
		String message = intent == null ? null : intent.getStringExtra("message");
		if (message == null) {
			return;
		}
		Log.i(TAG, "push: " + message);
		try {
			JSONObject jObj = new JSONObject(message);
			int flag = jObj.optInt("flag", -1);
			// The handler is read once, so every branch below tests the same home screen even if
			// it closes meanwhile.
			AppInterruptHandler home = HomeActivity.appInterruptHandler;
			String text = jObj.optString("message", "");
			// The dialog content is saved before the flag is dispatched, so it is kept whichever
			// branch handles the push, including the notification.
			if (jObj.optInt("show_dialog", 0) == 1) {
				Prefs.with(this).save("push_dialog_content", message);
			}
			// Each ride branch needs the home screen open. With it closed, these flags fall
			// through to a plain notification.
			if (home != null && ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() == flag) {
				home.onRideAccepted(jObj);
			} else if (home != null && ApiResponseFlags.RIDE_ARRIVED.getOrdinal() == flag) {
				home.onDriverArrived(text);
			} else if (home != null && ApiResponseFlags.RIDE_STARTED.getOrdinal() == flag) {
				JSONObject referral = jObj.optJSONObject("referral_popup_content");
				home.onRideStarted(jObj.optInt("start_action", 0), text, referral == null ? null
						: new Gson().fromJson(referral.toString(), PlaceOrderResponse.ReferralPopupContent.class));
			} else if (home != null && ApiResponseFlags.RIDE_ENDED.getOrdinal() == flag) {
				home.onPromoReceived(jObj.optString("engagement_id"), null);
			} else if (home != null && PushFlags.CASH_ADDED.getOrdinal() == flag) {
				home.onCashAdded(jObj.optDouble("balance", 0), text);
			} else if (home != null && (flag >= 200 || jObj.has("open_type"))) {
				Intent broadcast = new Intent("fatafat-cart-broadcast");
				broadcast.putExtra("flag", jObj.has("open_type") ? -1 : flag);
				broadcast.putExtra("open_type", jObj.optInt("open_type", 0));
				broadcast.putExtra("message", jObj.has("open_type") ? text : message);
				broadcast.putExtra("to_pay", jObj.optString("to_pay"));
				LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
			} else {
				// The title falls back to the app name when the push has none.
				notify(this, jObj.optString("title", getString(R.string.app_name)), text);
			}
		} catch (Exception e) {
			// A push that is not valid JSON is only logged. No notification is shown for it.
			Log.e(TAG, "push not read: " + e);
		}
	}

	private static void notify(Context context, String title, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O a notification needs its channel. Creating it again with the same id does
		// not make a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
		}
		// Android 12 and up require the mutability flag on a PendingIntent.
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SplashNewActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The id is always 1, so each new notification replaces the one before.
		manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification_placeholder)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(open)
				.setAutoCancel(true)
				.build());
	}

	/** Takes the app's notifications off the status bar. */
	public static void clearNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
