package product.clicklabs.jugnoo.retrofit;

import product.clicklabs.jugnoo.apis.InsertAutocomplete;
import product.clicklabs.jugnoo.apis.InsertGeocode;
import product.clicklabs.jugnoo.apis.InsertPlaceDetail;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The API server's cache of maps lookups (place search, place details, reverse geocoding): a
 * lookup made once is kept there for later ones. A lookup answers the stored entries under "data",
 * and no "data" when nothing is stored.
 */
public interface GoogleCachingApiService {

	/**
	 * These calls are synchronous. Each blocks until the answer arrives and throws RetrofitError
	 * on failure, so it cannot run on Android's main thread.
	 */
	@GET("/google_cache/get_autocomplete")
	Response getAutocompleteCache(@Query("input") String input, @Query("latitude") double latitude,
			@Query("longitude") double longitude, @Query("app_type") int appType, @Query("user_id") String userId);

	/**
	 * The inserts send the object as the JSON body. Every call here returns the raw Response, and
	 * the caller parses the body.
	 */
	@POST("/google_cache/insert_autocomplete")
	Response insertAutocomplete(@Body InsertAutocomplete autocomplete);

	@GET("/google_cache/get_place_detail")
	Response getPlaceDetailCache(@Query("place_id") String placeId, @Query("app_type") int appType,
			@Query("user_id") String userId);

	@POST("/google_cache/insert_place_detail")
	Response insertPlaceDetail(@Body InsertPlaceDetail placeDetail);

	@GET("/google_cache/get_geocode")
	Response getGeocodeCache(@Query("latitude") double latitude, @Query("longitude") double longitude,
			@Query("app_type") int appType, @Query("user_id") String userId);

	@POST("/google_cache/insert_geocode")
	Response insertGeocode(@Body InsertGeocode geocode);
}
