package product.clicklabs.jugnoo.apis

import com.mimevo.datastructure.GoogleGeocodeResponse
import product.clicklabs.jugnoo.retrofit.model.PlaceDetailsResponse

/**
 * Gets the places suggested for a place search; null when no source answered.
 */
interface PlacesCallback {
    fun onSuccess(autoCompleteResults: List<AutoCompleteResult>?)
    fun onFailure()
}

/**
 * Gets one place's details. The answer in onSuccess is non-null by its Kotlin type.
 */
interface PlaceDetailCallback {
    fun onSuccess(placeDetailsResponse: PlaceDetailsResponse)
    fun onFailure()
}

/**
 * Gets a reverse geocoding: the answer when it found places, else the service's error, if any.
 */
interface GeocodeCachingCallback {
    fun onGeocodeResult(googleGeocodeResponse: GoogleGeocodeResponse?, error: String?)
}
