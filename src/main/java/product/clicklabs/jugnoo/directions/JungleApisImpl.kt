package product.clicklabs.jugnoo.directions

import com.google.android.gms.maps.model.LatLng
import com.mimevo.datastructure.GoogleGeocodeResponse
import org.json.JSONObject
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.apis.AutoCompleteResponse
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.retrofit.model.PlaceDetailsResponse
import product.clicklabs.jugnoo.utils.Prefs
import retrofit.RestAdapter
import retrofit.http.GET
import retrofit.http.QueryMap

/**
 * The app's own calls to the maps web services: place search, place details and reverse
 * geocoding. A lookup goes to the jungle maps service when the server's setting for that kind of
 * lookup turns jungle on, else to Google's; both answer in the same form, at addresses that are
 * settings (Config).
 */
object JungleApisImpl {

    /**
     * The answer of a lookup, whether Google's service gave it, and the service's error, if any.
     */
    class ApiResult<T>(val response: T, val poweredByGoogle: Boolean, val error: String? = null)

    private interface MapsApi {
        @GET("/maps/api/place/autocomplete/json")
        fun autocomplete(@QueryMap params: Map<String, String>): AutoCompleteResponse

        @GET("/maps/api/geocode/json")
        fun geocode(@QueryMap params: Map<String, String>): GoogleGeocodeResponse

        @GET("/maps/api/geocode/json")
        fun placeDetails(@QueryMap params: Map<String, String>): PlaceDetailsResponse
    }

    /**
     * [jObject] is the server's setting for a kind of lookup, e.g. {"enabled":1}; jungle is off
     * unless it says enabled.
     */
    fun isJungleDisabled(jObject: JSONObject): Boolean {
        return jObject.optInt("enabled", 0) != 1
    }

    /**
     * The service that answers the lookups of the setting stored under [settingKey], and whether it
     * is Google's.
     */
    private fun mapsApi(settingKey: String): Pair<MapsApi, Boolean> {
        val setting = JSONObject(Prefs.with(MyApplication.getInstance()).getString(settingKey, "{}"))
        val poweredByGoogle = isJungleDisabled(setting)
        val url = if (poweredByGoogle) Config.getGoogleApisUrl() else Config.getJungleApisUrl()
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
        val (api, poweredByGoogle) = mapsApi("jungle_autocomplete_obj")
        return ApiResult(api.placeDetails(hashMapOf("place_id" to placeId, "sessiontoken" to sessiontoken)), poweredByGoogle)
    }

    fun hitGeocode(latLng: LatLng, language: String): ApiResult<GoogleGeocodeResponse> {
        val (api, poweredByGoogle) = mapsApi("jungle_geocode_obj")
        val response = api.geocode(hashMapOf("latlng" to "${latLng.latitude},${latLng.longitude}", "language" to language))
        return ApiResult(response, poweredByGoogle, response.errorMessage)
    }
}
