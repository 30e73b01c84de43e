package product.clicklabs.jugnoo.home;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;

/**
 * The special pickup points near the pickup (find_a_driver's nearby pickup regions: gates,
 * stands): where there are some, a ride is asked for only from the one the rider chose.
 */
class PickupRegionHelper {

	/** The special pickup point the rider chose; null before. */
	private LatLng pickup;

	void setPickup(LatLng latLng) {
		pickup = latLng;
	}

	boolean isRequestAllowed(LatLng pickupLatLng) {
		NearbyPickupRegions regions = Data.autoData.getNearbyPickupRegions();
		// With no regions, or regions without hover info, any pickup may be requested.
		if (regions == null || regions.getHoverInfo() == null || regions.getHoverInfo().isEmpty()) {
			return true;
		}
		// Exact LatLng equality with the chosen point: a pickup moved even slightly off it is
		// refused.
		return pickup != null && pickup.equals(pickupLatLng);
	}
}
