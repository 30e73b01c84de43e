package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.datastructure.GoogleGeocodeResponse;

/**
 * A place looked up by its id. The lookup is a geocoding by place id, so the answer has the
 * geocoding form: the place under "results".
 */
public class PlaceDetailsResponse extends GoogleGeocodeResponse {
}
