package product.clicklabs.jugnoo.home;

import org.json.JSONException;
import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;

/**
 * Acts on the answers to the ride request that LocationPollTask sends while the rider waits for
 * a driver: still waiting, a driver accepted, no driver took it, the rider owes money first, or
 * the server refused. Called on the poll's thread; the screen is changed by the Assigning*Task
 * and DebtDialogTask runnables on the UI thread.
 */
class PassengerAssigningCallback {

	final HomeActivity home;
	/** Whether the server has answered that the request waits for a driver. */
	private boolean requestPlaced;

	PassengerAssigningCallback(HomeActivity home) {
		this.home = home;
	}

	void onAnswer(String responseStr) throws JSONException {
		// A body that is not JSON, or has no "flag", throws here. The poll task catches it and
		// asks again on its next run.
		JSONObject jObj = new JSONObject(responseStr);
		int flag = jObj.getInt("flag");
		String message = JSONParser.getServerMessage(jObj);
		// Kept from any answer that carries it, before the flag is acted on, so the next request
		// sends it back as session_id.
		if (jObj.has("session_id")) {
			Data.autoData.setSessionId(jObj.getString("session_id"));
		}
		if (ApiResponseFlags.ASSIGNING_DRIVERS.getOrdinal() == flag) {
			// the first answer: the request is placed and the map shows it
			if (!requestPlaced) {
				requestPlaced = true;
				home.runOnUiThread(new AssigningRefreshTask(this));
			}
			return;
		}
		// Every flag but ASSIGNING_DRIVERS ends the polling before the outcome is shown, so no
		// further request goes out.
		home.stopPolling();
		if (ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() == flag) {
			home.onRideAccepted(jObj);
		} else if (ApiResponseFlags.NO_DRIVERS_AVAILABLE.getOrdinal() == flag) {
			// request_level is -1 when the answer has none; user_debt below is 0 when absent.
			home.runOnUiThread(new AssigningFailureTask(this, jObj.optInt("request_level", -1), message));
		} else if (ApiResponseFlags.USER_IN_DEBT.getOrdinal() == flag) {
			home.runOnUiThread(new DebtDialogTask(this, jObj.optDouble("user_debt", 0d), message));
		} else {
			home.runOnUiThread(new AssigningErrorTask(this, message));
		}
	}

	/** No driver accepted within the request's time. */
	void onRequestTimedOut() {
		home.runOnUiThread(new AssigningResetTask(this));
	}
}
