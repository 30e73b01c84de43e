package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.mimevo.home.FreshActivity;

import java.util.Arrays;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Opens the service a client id (Config's) names: the delivery services (fresh, meals, menus,
 * delivery) in FreshActivity, for the place given (else where the rider is), as the last opened
 * client (Config.getLastOpenedClientId); the rides client is the home screen, where the
 * rider already is, so nothing opens for it (nor for a service the app does not have).
 */
public class AppSwitcher {

	/**
	 * @param data   a deep link's address for the service, or null
	 * @param extras more for the service's screen (such as "app_cart_switch_bundle"), or null
	 */
	public void switchApp(Activity activity, String clientId, Uri data, LatLng latLng, Bundle extras) {
		// Only the four delivery services open. Any other id, rides included, returns before the
		// last opened client is saved.
		if (!Arrays.asList(Config.getFreshClientId(), Config.getMealsClientId(), Config.getMenusClientId(),
				Config.getDeliveryClientId()).contains(clientId)) {
			return;
		}
		// the service opened is the last opened client until FreshActivity is left
		Prefs.with(activity).save("last_opened_client_id", clientId);
		// With a null link the intent carries no address.
		Intent intent = new Intent(activity, FreshActivity.class).setData(data);
		if (latLng != null) {
			// Without a place, no latitude or longitude is sent, and FreshActivity uses where the
			// rider is.
			intent.putExtra("latitude", latLng.latitude).putExtra("longitude", latLng.longitude);
		}
		if (extras != null) {
			// Extras are added last, so a "latitude" or "longitude" among them overrides the
			// place.
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}
}
