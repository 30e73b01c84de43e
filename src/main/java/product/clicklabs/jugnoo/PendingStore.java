package product.clicklabs.jugnoo;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * What the rider's session leaves pending, kept in the preferences so that a new start finds it:
 * the calls to be sent to the server again (PendingCall paths with their parameters), the ride
 * request waiting for its answer and the debt the server last reported. clear() drops them all.
 */
public class PendingStore {

	/**
	 * All three keys are removed together in clear(); a new pending item needs its key added there
	 * too.
	 */
	private static final String KEY_CALLS = "pending_calls", KEY_REQUEST = "pending_request", KEY_DEBT = "pending_debt";

	private final Context context;

	public PendingStore(Context context) {
		this.context = context;
	}

	/** Keeps a call (its path on the server and parameters) to be sent again. */
	public void insertPendingCall(Context context, String path, Map<String, String> params) {
		try {
			// The stored list is read, extended and written back whole. With nothing stored yet it
			// starts from an empty array.
			JSONArray calls = new JSONArray(Prefs.with(context).getString(KEY_CALLS, "[]"));
			calls.put(new JSONObject().put("path", path).put("params", new JSONObject(params)));
			Prefs.with(context).save(KEY_CALLS, calls.toString());
		} catch (JSONException e) {
			// A JSONException, including one from a stored value that is not a JSON array, leaves
			// the stored list as it was and this call is not kept.
			Log.e("PendingStore", "insertPendingCall: " + e);
		}
	}

	/** The parameters of the ride request sent; null once it is answered or dropped. */
	public void setPendingRequest(Map<String, String> requestParams) {
		save(KEY_REQUEST, requestParams == null ? null : new JSONObject(requestParams).toString());
	}

	/** The amount the rider owes, as the server last said; null once it is settled. */
	public void setPendingDebt(Double debt) {
		save(KEY_DEBT, debt == null ? null : String.valueOf(debt));
	}

	public void clear() {
		for (String key : new String[]{KEY_CALLS, KEY_REQUEST, KEY_DEBT}) {
			Prefs.with(context).remove(key);
		}
	}

	private void save(String key, String value) {
		// A null value removes the key, so a later read finds nothing instead of a stored text.
		if (value == null) {
			Prefs.with(context).remove(key);
		} else {
			Prefs.with(context).save(key, value);
		}
	}
}
