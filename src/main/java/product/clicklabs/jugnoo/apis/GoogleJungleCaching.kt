/*
 * Fetches place autocomplete predictions, place details and reverse-geocode results by trying a
 * backend cache first and falling back to JungleApisImpl. Each public method launches a coroutine
 * on the Main dispatcher, runs network calls on IO through withContext, and reports through a
 * callback. Any exception in the cache path sends control to the fallback. That includes throws
 * when the jungle config marks it disabled or caching is off, a failed call, a wrong body type,
 * and JSON without "data". Fresh results not powered by Google are written back to the cache in
 * background launches whose failures are ignored.
 */
package product.clicklabs.jugnoo.apis

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mimevo.datastructure.GoogleGeocodeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.directions.JungleApisImpl
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.retrofit.model.PlaceDetailsResponse
import product.clicklabs.jugnoo.utils.MapUtils
import product.clicklabs.jugnoo.utils.Prefs
import retrofit.mime.TypedByteArray

object GoogleJungleCaching {
    /**
     * One Gson instance is shared by all three lookups to parse cached JSON into response models.
     */
    private val gson = Gson()

    /**
     * Prefers the in-memory logged-in user, otherwise the stored "user_id" preference, which reads
     * as "0" when absent.
     */
    private fun getUserId():String{
        val userData: UserData? = Data.userData
        return if (userData != null) userData.userId else Prefs.with(MyApplication.getInstance()).getString("user_id","0")
    }

    /**
     * Fire-and-forget: the launch is not tracked and exceptions are swallowed, so a failed cache
     * write never reaches the caller.
     */
    private fun insertGeocodeCache(geocode:InsertGeocode){
        GlobalScope.launch(Dispatchers.IO){
            try{
                RestClient.getGoogleCachingApi().insertGeocode(geocode)
            }catch (e:Exception){}
        }
    }

    private fun insertPlaceAutocompleteCache(autocomplete:InsertAutocomplete){
        GlobalScope.launch(Dispatchers.IO) {
            try{
                RestClient.getGoogleCachingApi().insertAutocomplete(autocomplete)
            }catch (e:Exception){}
        }
    }

    private fun insertPlaceDetailCache(detail:InsertPlaceDetail){
        GlobalScope.launch(Dispatchers.IO){
            try {
                RestClient.getGoogleCachingApi().insertPlaceDetail(detail)
            }catch (e:Exception){}
        }
    }

    /**
     * A missing preference reads as 1, so caching is on by default; any other stored value turns
     * off both cache reads and write-backs.
     */
    private fun isCachingEnabled():Boolean{
        return (Prefs.with(MyApplication.getInstance()).getInt("customer_google_caching_enabled",1) == 1)
    }

    /**
     * location must be "lat,lng". Without a comma, indexing the second part throws. In the cache
     * branch that routes to the fallback, and in the write-back it only skips the cache insert.
     * The returned Job lets the caller cancel the lookup.
     */
    fun getAutoCompletePredictions(input: String, sessiontoken: String, components: String, location: String, radius: String, callback: PlacesCallback): Job = GlobalScope.launch(Dispatchers.Main) {
        val latLngParts = location.split(",")
        var autoCompleteResultsList: List<AutoCompleteResult>? = null

        try {
            //cached result from our database first, otherwise through the jungle api
            try {
                val jObject = JSONObject(Prefs.with(MyApplication.getInstance()).getString("jungle_autocomplete_obj","{}"))
                if(JungleApisImpl.isJungleDisabled(jObject)){
                    // Throwing here is the intended way to skip the cache and reach the fallback
                    // branch below, not an error report.
                    throw Exception()
                }
                if(!isCachingEnabled()){
                    throw Exception()
                }
                //hit our database
                val response = withContext(Dispatchers.IO) {
                    try {
                        RestClient.getGoogleCachingApi().getAutocompleteCache(
                            input,
                            latLngParts[0].toDouble(),
                            latLngParts[1].toDouble(),
                            2,
                            getUserId()
                        )
                    } catch (e: Exception) {
                        // Returning null makes the response!! below throw, which also routes to
                        // the fallback.
                        null
                    }
                }
                // A body that is not a TypedByteArray, or JSON without a "data" array, throws and
                // falls back. An empty "data" array parses to an empty list and is treated as a
                // cache hit.
                val rawData = String((response!!.body as TypedByteArray).bytes)
                val jsonArray = JSONObject(rawData).getJSONArray("data")
                autoCompleteResultsList = gson.fromJson(jsonArray.toString(), object : TypeToken<List<AutoCompleteResult>>() {}.type)
            } catch (e: Exception) {
                //not found in our database, fetch through the jungle api
                val responseObj = withContext(Dispatchers.IO) {
                    try {
                        JungleApisImpl.getAutoCompletePredictions(input, sessiontoken, components, location, radius)
                    } catch (e: Exception) {
                        null
                    }
                }

                // If the fallback also fails, the list stays null and onSuccess is still called
                // with null rather than onFailure.
                if(responseObj != null) {
                    autoCompleteResultsList = responseObj.response.predictions

                    try {
                        val isPoweredByGoogle = if(responseObj.poweredByGoogle) 1 else 0
                        // Only non-empty results with poweredByGoogle false are cached; for
                        // example, poweredByGoogle true gives 1 and the insert is skipped.
                        if (isCachingEnabled() && isPoweredByGoogle == 0 && autoCompleteResultsList != null && autoCompleteResultsList.size > 0) {
                            insertPlaceAutocompleteCache(
                                InsertAutocomplete(
                                    2,
                                    "auto_complete",
                                    input,
                                    getUserId(),
                                    latLngParts[0].toDouble(),
                                    latLngParts[1].toDouble(),
                                    responseObj.response
                                )
                            )
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // Runs on Main; an exception thrown inside onSuccess is caught below and also triggers
            // onFailure.
            callback.onSuccess(autoCompleteResultsList)
        } catch (e: Exception) {
            callback.onFailure()
        }
    }

    /**
     * placeAddress is used only as the label of a cache write-back, while latLng and sessiontoken
     * are used only by the fallback call.
     */
    fun getPlaceById(placeId: String, placeAddress: String, latLng: LatLng, sessiontoken: String, callback:PlaceDetailCallback): Job = GlobalScope.launch(Dispatchers.Main) {
        var placeDetailsResponse: PlaceDetailsResponse? = null

        try {
            //cached result from our database first, otherwise through the jungle api
            try {
                val jObject = JSONObject(Prefs.with(MyApplication.getInstance()).getString("jungle_autocomplete_obj","{}"))
                if(JungleApisImpl.isJungleDisabled(jObject)){
                    throw Exception()
                }
                if(!isCachingEnabled()){
                    throw Exception()
                }
                //hit our database
                val response = withContext(Dispatchers.IO) {
                    try{
                        RestClient.getGoogleCachingApi().getPlaceDetailCache(placeId, 2,getUserId())
                    }catch (e:Exception){
                        null
                    }
                }
                val rawData = String((response!!.body as TypedByteArray).bytes)
                val jsonArray = JSONObject(rawData).getJSONArray("data")
                // Only the first cached record is used; an empty "data" array throws here and
                // falls back, unlike the autocomplete lookup.
                val jsonData = jsonArray.getJSONObject(0).toString()
                placeDetailsResponse = gson.fromJson(jsonData, PlaceDetailsResponse::class.java)
            } catch (e: Exception) {
                //not found in our database, fetch through the jungle api
                val responseObj = withContext(Dispatchers.IO) {
                    try {
                        JungleApisImpl.getPlaceById(placeId, latLng, sessiontoken)
                    } catch (e: Exception) {
                        null
                    }
                }

                if(responseObj != null) {
                    placeDetailsResponse = responseObj.response

                    try {
                        val isPoweredByGoogle = if(responseObj.poweredByGoogle) 1 else 0
                        // The write-back requires a non-empty results list as well as a result not
                        // powered by Google.
                        if (isCachingEnabled() && isPoweredByGoogle == 0 && placeDetailsResponse?.results != null && placeDetailsResponse.results!!.size > 0) {
                            insertPlaceDetailCache(
                                InsertPlaceDetail(
                                    2,
                                    "geocoding",
                                    placeAddress,
                                    getUserId(),
                                    placeId,
                                    placeDetailsResponse
                                )
                            )
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // When both the cache and the fallback yield nothing, the !! throws and the caller
            // gets onFailure instead of a null success.
            callback.onSuccess(placeDetailsResponse!!)
        } catch (e: Exception) {
            callback.onFailure()
        }
    }

    /**
     * There is no outer try here, so the callback is reached once through the final line with a
     * response, an error string, or both null.
     */
    fun hitGeocode(latLng: LatLng, callback:GeocodeCachingCallback): Job = GlobalScope.launch(Dispatchers.Main) {
        var googleGeocodeResponse:GoogleGeocodeResponse? = null
        var error:String? = null
        try {
            // Reads a different config key from the two place lookups, so geocoding can be
            // disabled on its own.
            val jObject = JSONObject(Prefs.with(MyApplication.getInstance()).getString("jungle_geocode_obj","{}"))
            if(JungleApisImpl.isJungleDisabled(jObject)){
                throw Exception()
            }
            if(!isCachingEnabled()){
                throw Exception()
            }
            //hit our database
            val response = withContext(Dispatchers.IO){
                try{
                    RestClient.getGoogleCachingApi().getGeocodeCache(latLng.latitude, latLng.longitude,2,getUserId())
                }catch (e:Exception){
                    null
                }
            }

            val rawData = String((response!!.body as TypedByteArray).bytes)
            val jsonArray = JSONObject(rawData).getJSONArray("data")
            // The cached record holds the geocode response as a JSON string under "json_data", so
            // it is parsed a second time by Gson.
            val obj = jsonArray.getJSONObject(0).getString("json_data")
            googleGeocodeResponse = gson.fromJson(obj, GoogleGeocodeResponse::class.java)
        }catch (e:Exception){
            //not found in our database, fetch through the jungle api
            val responseObj = withContext(Dispatchers.IO){
                try{
                    // The fallback always asks for results in "EN".
                    JungleApisImpl.hitGeocode(latLng, "EN")
                }catch (e:Exception){
                    null
                }
            }

            if(responseObj != null) {
                // A response with results wins. Otherwise the provider's error string is passed
                // on. If neither is present, both values stay null.
                if (responseObj.response?.results?.isNotEmpty() == true) {
                    googleGeocodeResponse = responseObj.response

                    val isPoweredByGoogle = if(responseObj.poweredByGoogle) 1 else 0
                    if (isCachingEnabled() && isPoweredByGoogle == 0) {
                        // The cache entry is labelled with the searchable address derived from the
                        // response, alongside the exact coordinates queried.
                        val gapiAddress = MapUtils.getGapiAddress(responseObj.response)
                        val searchable = gapiAddress.searchableAddress
                        insertGeocodeCache(
                            InsertGeocode(
                                2,
                                "reverse_geocoding",
                                searchable,
                                getUserId(),
                                latLng.latitude,
                                latLng.longitude,
                                responseObj.response
                            )
                        )
                    }
                } else if (responseObj.error != null) {
                    error = responseObj.error
                    googleGeocodeResponse = null
                }
            }
        }

        // Delivered on the Main dispatcher; exceptions thrown by the callback are not caught here.
        callback.onGeocodeResult(googleGeocodeResponse,error)
    }
}
