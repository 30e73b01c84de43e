package product.clicklabs.jugnoo.apis

import com.google.gson.annotations.SerializedName
import com.mimevo.datastructure.GoogleGeocodeResponse
import product.clicklabs.jugnoo.retrofit.model.PlaceDetailsResponse

/**
 * One place that the place search suggests for the text typed.
 */
data class AutoCompleteResult(
    @SerializedName("description") val description: String?,
    @SerializedName("place_id") val placeId: String?
)

/**
 * A place search answer: the places suggested, best first.
 */
data class AutoCompleteResponse(
    @SerializedName("predictions") val predictions: List<AutoCompleteResult>?
)

/**
 * A place search answer for the server's cache, kept under the text typed and where it was typed.
 * [appType] names the app that asks, [apiName] the maps lookup the answer came from.
 */
data class InsertAutocomplete(
    @SerializedName("app_type") val appType: Int,
    @SerializedName("api_name") val apiName: String,
    @SerializedName("input") val input: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("json_data") val jsonData: AutoCompleteResponse
)

/**
 * A reverse geocoding answer for the server's cache, kept under the point looked up, with the
 * address it names.
 */
data class InsertGeocode(
    @SerializedName("app_type") val appType: Int,
    @SerializedName("api_name") val apiName: String,
    @SerializedName("address") val address: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("json_data") val jsonData: GoogleGeocodeResponse
)

/**
 * A place details answer for the server's cache, kept under the place id.
 */
data class InsertPlaceDetail(
    @SerializedName("app_type") val appType: Int,
    @SerializedName("api_name") val apiName: String,
    @SerializedName("address") val address: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("place_id") val placeId: String,
    @SerializedName("json_data") val jsonData: PlaceDetailsResponse
)
