package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;

import production.movex.customer.R;

/**
 * Helpers of the home screen: the server's default parameters, the rider's saved place at a
 * point, the saved and recent places on the map, vehicle icons and the support screen.
 */
public class HomeUtil {

	/** The device type the server knows this app by. */
	private static final String DEVICE_TYPE_ANDROID = "0";
	/** How far (metres) a saved place may be from a point to be the place there, or one nearby. */
	static final double SAME_PLACE_RADIUS = 20, NEARBY_RADIUS = 100;

	/**
	 * How the saved addresses show on the map at the current zoom.
	 */
	public enum SavedAddressState {
		BLANK,
		MARKER,
		MARKER_WITH_TEXT
	}

	/**
	 * Kept per instance, so a HomeUtil can only take off the markers it added itself.
	 */
	private final List<Marker> savedAddressMarkers = new ArrayList<>(), recentSearchMarkers = new ArrayList<>();

	/**
	 * Adds what the server wants with every call besides the call's own values: the device type,
	 * the app's version and the language the rider reads.
	 */
	public static void addDefaultParams(Map<String, String> params) {
		// The application context lets this run without an activity.
		Context context = MyApplication.getInstance();
		params.put("device_type", DEVICE_TYPE_ANDROID);
		try {
			// If the package cannot be found, app_version is left out and the other values are
			// still sent.
			params.put("app_version", String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Only the language code, e.g. "en", with no country.
		params.put("locale", Locale.getDefault().getLanguage());
	}

	/**
	 * The rider's saved place (home, work or another) nearest the point: within a few metres, the
	 * place the point is, or with nearby within a short walk; null when none is that close.
	 */
	public static SearchResult getNearbySavedPlace(Context context, LatLng latLng, boolean nearby) {
		if (Data.userData == null || latLng == null) {
			return null;
		}
		SearchResult nearest = null;
		// The radius is the starting bound. Each match within it narrows the bound to its own
		// distance, so the last one kept is the nearest. E.g. places at 15 m then 8 m with nearby
		// false: 15 is kept, then 8 replaces it. With equal distances the later place wins (<=).
		double nearestDistance = nearby ? NEARBY_RADIUS : SAME_PLACE_RADIUS;
		for (SearchResult savedPlace : Data.userData.getSearchResults()) {
			double distance = MapUtils.distance(latLng, savedPlace.getLatLng());
			if (distance <= nearestDistance) {
				nearest = savedPlace;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/** The rider's saved places (home, work and others); none before the sign-in. */
	public ArrayList<SearchResult> getSavedPlaces(Context context) {
		return Data.userData == null ? new ArrayList<>() : Data.userData.getSearchResults();
	}

	/**
	 * The rider's saved place of this address (the same text); null for none. The flag (every
	 * caller passes false) plays no part.
	 */
	public static SearchResult findSavedAddress(Context context, String address, boolean ignored) {
		// A fresh instance is made only to reach getSavedPlaces; no markers are involved.
		for (SearchResult savedPlace : new HomeUtil().getSavedPlaces(context)) {
			// An exact, case-sensitive text match, where the first saved place found wins.
			if (savedPlace.getAddress().equals(address)) {
				return savedPlace;
			}
		}
		return null;
	}

	/**
	 * Puts the rider's saved places on the map while the pickup is being chosen (the initial
	 * screen), each by its icon or, withText, by its name; in the other modes they are only taken
	 * off.
	 */
	public void addSavedAddressMarkers(Context context, ASSL screenScaler, GoogleMap googleMap, boolean withText,
			PassengerScreenMode mode) {
		// Old markers come off first, so repeated calls never stack them.
		removeSavedAddressMarkers(googleMap);
		if (mode != PassengerScreenMode.P_INITIAL || Data.userData == null) {
			return;
		}
		for (SearchResult savedPlace : Data.userData.getSearchResults()) {
			String name = savedPlace.getDisplayName(context);
			// With text, the marker shows the name. Otherwise the icon is home, work, or the other
			// icon for any other request code.
			Bitmap icon = withText ? CustomMapMarkerCreator.createTextMarkerBitmap(context, screenScaler, name)
					: CustomMapMarkerCreator.getBitmapFromDrawable(context, savedPlace.getPlaceRequestCode() == SearchResult.REQUEST_CODE_HOME
					? R.drawable.ic_home : savedPlace.getPlaceRequestCode() == SearchResult.REQUEST_CODE_WORK ? R.drawable.ic_work : R.drawable.ic_loc_other);
			savedAddressMarkers.add(googleMap.addMarker(new MarkerOptions().position(savedPlace.getLatLng()).title(name)
					.icon(BitmapDescriptorFactory.fromBitmap(icon))));
		}
	}

	/**
	 * Puts the rider's last destinations (the "last_destination" list the home screen keeps) on
	 * the map, titled "recent", while the pickup is being chosen; in the other modes they are only
	 * taken off.
	 */
	public void addRecentSearchMarkers(Context context, ASSL screenScaler, GoogleMap googleMap, PassengerScreenMode mode) {
		removeRecentSearchMarkers(googleMap);
		if (mode != PassengerScreenMode.P_INITIAL) {
			return;
		}
		// The "[]" default gives an empty list when nothing has been stored.
		List<SearchResult> recent = new Gson().fromJson(Prefs.with(context).getString("last_destination", "[]"),
				new TypeToken<List<SearchResult>>() {}.getType());
		for (SearchResult place : recent) {
			recentSearchMarkers.add(googleMap.addMarker(new MarkerOptions().position(place.getLatLng()).title("recent")
					.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createDefaultDropMarkerBitmap(context)))));
		}
	}

	public void removeSavedAddressMarkers(GoogleMap googleMap) {
		removeMarkers(savedAddressMarkers);
	}

	public void removeRecentSearchMarkers(GoogleMap googleMap) {
		removeMarkers(recentSearchMarkers);
	}

	/**
	 * Each marker is taken off the map and the list is emptied, so a second call does nothing.
	 */
	private static void removeMarkers(List<Marker> markers) {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	/**
	 * Shows a vehicle's picture from the web in the view, the placeholder (a drawable) when it has
	 * none or it fails to load, and while it loads too when placeholderWhileLoading.
	 */
	public static void loadVehicleIcon(Context context, ImageView imageView, String url, int placeholder,
			boolean placeholderWhileLoading, Callback callback) {
		// A null or empty url shows the placeholder at once, and callback is never called.
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(placeholder);
			return;
		}
		// The placeholder always stands in on failure. It shows during loading only when asked.
		RequestCreator request = Picasso.with(context).load(url).error(placeholder);
		if (placeholderWhileLoading) {
			request.placeholder(placeholder);
		}
		request.into(imageView, callback);
	}

	/**
	 * Opens the support screen for the ride on (Data.autoData's engagement, a number), its ticket
	 * raised under the support category and issue given.
	 */
	public static void openSupportIssue(Activity activity, int categoryId, int issueId) {
		Intent intent = new Intent(activity, SupportActivity.class);
		// The engagement id must be a number string, or parseInt throws before the screen opens.
		intent.putExtra("engagement_id", Integer.parseInt(Data.autoData.getEngagementId()));
		intent.putExtra("product_type", ProductType.AUTO.getOrdinal());
		intent.putExtra("support_category_id", categoryId);
		intent.putExtra("support_issue_id", issueId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
}
