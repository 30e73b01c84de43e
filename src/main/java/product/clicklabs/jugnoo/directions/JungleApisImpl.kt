package product.clicklabs.jugnoo.directions

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.mimevo.datastructure.GoogleGeocodeResponse
import org.json.JSONObject
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.apis.AutoCompleteResponse
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.retrofit.model.PlaceDetailsResponse
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Prefs
import retrofit.RestAdapter
import retrofit.http.GET
import retrofit.http.QueryMap

/**
 * The app's own calls to the maps web services: place search, place details, reverse geocoding
 * and directions. A lookup goes to the jungle maps service when the server's setting for that kind of
 * lookup turns jungle on, else to Google's; both answer in the same form, at addresses that are
 * settings (Config).
 */
object JungleApisImpl {

    /**
     * The answer of a lookup, whether Google's service gave it, and the service's error, if any.
     */
    class ApiResult<T>(val response: T, val poweredByGoogle: Boolean, val error: String? = null)

    /**
     * The paths are the same on both services; only the endpoint chosen in mapsApi differs.
     */
    private interface MapsApi {
        @GET("/maps/api/place/autocomplete/json")
        fun autocomplete(@QueryMap params: Map<String, String>): AutoCompleteResponse

        @GET("/maps/api/geocode/json")
        fun geocode(@QueryMap params: Map<String, String>): GoogleGeocodeResponse

        @GET("/maps/api/geocode/json")
        fun placeDetails(@QueryMap params: Map<String, String>): PlaceDetailsResponse

        @GET("/maps/api/directions/json")
        fun directions(@QueryMap params: Map<String, String>): DirectionsResponse
    }

    /**
     * [jObject] is the server's setting for a kind of lookup, e.g. {"enabled":1}; jungle is off
     * unless it says enabled.
     */
    fun isJungleDisabled(jObject: JSONObject): Boolean {
        // A missing key, or any value other than 1, counts as disabled, so Google's service
        // answers.
        return jObject.optInt("enabled", 0) != 1
    }

    /**
     * The service that answers the lookups of the setting stored under [settingKey], and whether it
     * is Google's.
     */
    private fun mapsApi(settingKey: String): Pair<MapsApi, Boolean> {
        // The setting is read again on every lookup. An unset key reads as "{}", which has no
        // "enabled" and so goes to Google.
        val setting = JSONObject(Prefs.with(MyApplication.getInstance()).getString(settingKey, "{}"))
        val poweredByGoogle = isJungleDisabled(setting)
        val url = if (poweredByGoogle) Config.getGoogleApisUrl() else Config.getJungleApisUrl()
        // A new adapter is built for each lookup so that every call follows the current setting.
        return Pair(RestAdapter.Builder().setEndpoint(url).build().create(MapsApi::class.java), poweredByGoogle)
    }

    fun getAutoCompletePredictions(input: String, sessiontoken: String, components: String, location: String, radius: String): ApiResult<AutoCompleteResponse> {
        val (api, poweredByGoogle) = mapsApi("jungle_autocomplete_obj")
        val params = hashMapOf("input" to input, "sessiontoken" to sessiontoken, "components" to components,
                "location" to location, "radius" to radius)
        return ApiResult(api.autocomplete(params), poweredByGoogle)
    }

    /**
     * The place id alone names the place: [latLng], where it was picked, is not sent.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getPlaceById(placeId: String, latLng: LatLng, sessiontoken: String): ApiResult<PlaceDetailsResponse> {
        // Details follow the autocomplete setting, so a place is looked up on the same service
        // that found it.
        val (api, poweredByGoogle) = mapsApi("jungle_autocomplete_obj")
        return ApiResult(api.placeDetails(hashMapOf("place_id" to placeId, "sessiontoken" to sessiontoken)), poweredByGoogle)
    }

    fun hitGeocode(latLng: LatLng, language: String): ApiResult<GoogleGeocodeResponse> {
        val (api, poweredByGoogle) = mapsApi("jungle_geocode_obj")
        val response = api.geocode(hashMapOf("latlng" to "${latLng.latitude},${latLng.longitude}", "language" to language))
        // Only geocoding passes the service's error on; the other lookups leave it null.
        return ApiResult(response, poweredByGoogle, response.errorMessage)
    }

    /**
     * A route: its points in order, its length (metres) and its time (seconds) over all its legs.
     */
    class DirectionsResult(val latLngs: List<LatLng>, val distance: Double, val duration: Double)

    private class DirectionsResponse(val routes: List<Route>?)
    private class Route(val legs: List<Leg>)
    private class Leg(@SerializedName("start_location") val startLocation: Location, val steps: List<Step>,
                      val distance: Value, val duration: Value)
    private class Step(@SerializedName("end_location") val endLocation: Location)
    private class Location(val lat: Double, val lng: Double)
    private class Value(val value: Double)

    /**
     * The route from [origin] to [destination], or null when the service finds none. [units]
     * ("metric" or "imperial") are those of the service's texts; [source] names the screen asking,
     * for the log; [alternatives] asks the service for other routes too (its best, the first, is
     * taken) and [avoidTolls] for a route without toll roads.
     */
    fun getDirections(origin: LatLng, destination: LatLng, units: String, source: String,
                      alternatives: Boolean, avoidTolls: Boolean): DirectionsResult? {
        /**
         * With no waypoints, no "waypoints" parameter is sent.
         */
        return directions(origin, destination, emptyList(), units, source, alternatives, avoidTolls)
    }

    /**
     * The route from [origin] through the [waypoints], in their order, to [destination]; as
     * [getDirections], in metric units.
     */
    fun getDirectionsWithWaypoints(origin: LatLng, destination: LatLng, waypoints: List<LatLng>, source: String,
                                   alternatives: Boolean, avoidTolls: Boolean): DirectionsResult? {
        // Always metric; a caller wanting imperial must use getDirections.
        return directions(origin, destination, waypoints, "metric", source, alternatives, avoidTolls)
    }

    private fun directions(origin: LatLng, destination: LatLng, waypoints: List<LatLng>, units: String, source: String,
                           alternatives: Boolean, avoidTolls: Boolean): DirectionsResult? {
        val (api, poweredByGoogle) = mapsApi("jungle_directions_obj")
        // "alternatives" goes out as "true" or "false".
        val params = hashMapOf("origin" to point(origin), "destination" to point(destination), "units" to units,
                "alternatives" to alternatives.toString())
        if (waypoints.isNotEmpty()) {
            // Points are joined with "|" in the given order, e.g. "12.9,77.6|13.0,77.7" for two.
            params["waypoints"] = waypoints.joinToString("|") { point(it) }
        }
        if (avoidTolls) {
            params["avoid"] = "tolls"
        }
        Log.i("JungleApisImpl", "directions for $source, google: $poweredByGoogle")
        // Only the first route is used. A reply with no routes, or a first route with no legs,
        // gives null rather than an empty route.
        val legs = api.directions(params).routes?.firstOrNull()?.legs
        if (legs.isNullOrEmpty()) {
            return null
        }
        // Only the first leg's start is added; after it, every step of every leg adds its end, in
        // order.
        val latLngs = arrayListOf(legs[0].startLocation.let { LatLng(it.lat, it.lng) })
        legs.forEach { leg -> leg.steps.forEach { latLngs.add(LatLng(it.endLocation.lat, it.endLocation.lng)) } }
        // Distances and durations are summed over the legs, e.g. legs of 1200 m/180 s and 800
        // m/120 s give 2000.0 and 300.0.
        return DirectionsResult(latLngs, legs.sumOf { it.distance.value }, legs.sumOf { it.duration.value })
    }

    /**
     * Formats as "lat,lng" with the doubles' default text, e.g. "12.97,77.59".
     */
    private fun point(latLng: LatLng) = "${latLng.latitude},${latLng.longitude}"
}
