package product.clicklabs.jugnoo.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;

/**
 * Sets up the rider's details for the support chat (Hippo, once called Fugu) of a ride: who the
 * rider is, the ride and where it is, in Data's chat user data, which a chat opened without a
 * channel of its own is given.
 */
public class FuguHelper {

	public void initFuguAccountDetails(int engagementId, LatLng latLng) {
		// Every value is written as a string, e.g. engagement 42 as "42" and latitude 28.5 as
		// "28.5".
		HashMap<String, String> chatUserData = Data.getChatUserData();
		chatUserData.put("user_id", Data.userData.getUserId());
		chatUserData.put("user_name", Data.userData.userName);
		chatUserData.put("phone_no", Data.userData.phoneNo);
		chatUserData.put("engagement_id", String.valueOf(engagementId));
		chatUserData.put("latitude", String.valueOf(latLng.latitude));
		chatUserData.put("longitude", String.valueOf(latLng.longitude));
	}
}
