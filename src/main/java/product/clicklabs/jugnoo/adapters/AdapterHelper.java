package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import product.clicklabs.jugnoo.AddPlaceActivity;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import production.movex.customer.R;

/**
 * What the lists of places do for the screen that hosts them.
 */
public class AdapterHelper {

	/**
	 * Opens the add-place screen to save the place (home, work or another); its answer comes back to
	 * the activity under supportFor, the screen's request code for that kind of place.
	 */
	public static void handleSearchResultClick(Activity activity, SearchResult searchResult, int supportFor) {
		Intent intent = new Intent(activity, AddPlaceActivity.class);
		// supportFor goes both as an extra, so the add-place screen knows the kind of place, and
		// as the request code the result returns under.
		intent.putExtra("request_code", supportFor);
		// The place goes as Gson JSON, so the add-place screen has to read it back as a
		// SearchResult.
		intent.putExtra("address", new Gson().toJson(searchResult, SearchResult.class));
		activity.startActivityForResult(intent, supportFor);
		activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
}
