package product.clicklabs.jugnoo.home;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FindPokestopResponse;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The points of interest (pokestops) near the home map's centre, shown as markers while the server
 * offers them ("show_pokemon_data") and the rider turned them on ("sp_pokestop_enabled_by_user").
 * They are asked for again when the centre moved a kilometre or more from where they were asked
 * for, or into another city.
 */
public class PokestopHelper {

	private static final String TAG = PokestopHelper.class.getSimpleName();

	/** The centre moved this many metres or more from where the points were asked for: asked again. */
	private static final double REFRESH_DISTANCE = 1000d;

	private final Activity activity;
	private final GoogleMap googleMap;
	private final ASSL screenScaler;
	private List<FindPokestopResponse.Pokestop> pokestops = new ArrayList<>();
	private final ArrayList<Marker> markers = new ArrayList<>();
	/** Where and in which city the points kept were asked for; null before an answer. */
	private LatLng fetchedLatLng;
	private int fetchedCity;
	private boolean fetching;

	public PokestopHelper(Activity activity, GoogleMap googleMap, ASSL screenScaler) {
		this.activity = activity;
		this.googleMap = googleMap;
		this.screenScaler = screenScaler;
	}

	/**
	 * The map's centre is here, in this city: the points near it are shown, asked for first when
	 * those kept are from elsewhere; none are shown while they are turned off.
	 */
	public void checkPokestopData(LatLng latLng, int city) {
		// Either switch off takes the markers away but keeps the points and where they were asked
		// for. Turning them on again near the same spot shows them without a call.
		if (Prefs.with(activity).getInt("show_pokemon_data", 0) != 1
				|| Prefs.with(activity).getInt("sp_pokestop_enabled_by_user", 0) != 1) {
			removeMarkers();
			return;
		}
		// In the same city, a centre 999 m from where the points were asked for reuses them; 1000
		// m asks again.
		if (fetchedLatLng == null || city != fetchedCity || MapUtils.distance(fetchedLatLng, latLng) >= REFRESH_DISTANCE) {
			fetch(latLng, city);
		} else {
			showMarkers();
		}
	}

	/** Takes the markers off the map; the points stay kept. */
	public void removeMarkers() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	/** The points kept: the last answer's. */
	List<FindPokestopResponse.Pokestop> getPokestops() {
		return pokestops;
	}

	private void fetch(final LatLng latLng, final int city) {
		// Only one call at a time. Moves during a call are dropped, not queued; the next check
		// after the answer decides again.
		if (fetching || Data.userData == null) {
			return;
		}
		fetching = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("latitude", String.valueOf(latLng.latitude));
		params.put("longitude", String.valueOf(latLng.longitude));
		params.put("city", String.valueOf(city));
		RestClient.getApiService().catchEmAll(params, new retrofit.Callback<FindPokestopResponse>() {
			@Override
			public void success(FindPokestopResponse response, Response raw) {
				// Cleared in both callbacks, so a refusal or failure does not block later calls.
				fetching = false;
				if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == response.getFlag()) {
					// Only an accepted answer records where it was asked for, so after a refusal
					// or failure the next check asks again.
					fetchedLatLng = latLng;
					fetchedCity = city;
					pokestops = response.getPokestops();
					// The old markers go first because showMarkers does nothing while any are on
					// the map.
					removeMarkers();
					showMarkers();
				} else {
					Log.e(TAG, "catch_em_all refused: " + response.getError());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				fetching = false;
				Log.e(TAG, "catch_em_all call: " + error);
			}
		});
	}

	/** Puts the points kept on the map, unless they are on it already. */
	private void showMarkers() {
		// Markers already on the map mean the kept points are shown; without a map nothing is
		// drawn.
		if (googleMap == null || !markers.isEmpty()) {
			return;
		}
		for (FindPokestopResponse.Pokestop pokestop : pokestops) {
			markers.add(googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(pokestop.getLatitude(), pokestop.getLongitude()))
					.title(pokestop.getName())
					.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createTextMarkerBitmap(activity, screenScaler, pokestop.getName())))));
		}
	}
}
