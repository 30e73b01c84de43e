/*
 * Gson builds a CouponInfo from the server's JSON, and the test checks which vehicle type and
 * operator pairs it matches.
 */
package product.clicklabs.jugnoo.datastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** A coupon from the server's JSON, and the rides (vehicle type, operator) it may be used for. */
public class CouponInfoTest {

	private static CouponInfo coupon(String json) {
		return new Gson().fromJson(json, CouponInfo.class);
	}

	@Test
	public void matchesOnlyItsVehicleTypesAndOperator() {
		// With allowed_vehicles [1,3] and operator_id 2, (3,2) matches, (2,2) fails because 2 is
		// not in the list, and (1,5) fails because the operator differs.
		CouponInfo autoOnly = coupon("{\"account_id\":12,\"title\":\"10% off\",\"allowed_vehicles\":[1,3],\"operator_id\":2}");
		assertEquals(12, autoOnly.getId());
		assertEquals("10% off", autoOnly.getTitle());
		assertTrue(autoOnly.matchesRideType(3, 2));
		assertFalse(autoOnly.matchesRideType(2, 2));
		assertFalse(autoOnly.matchesRideType(1, 5));

		// A coupon with neither field set is expected to match any pair, here (2,5).
		CouponInfo any = coupon("{\"account_id\":13}");
		assertTrue(any.matchesRideType(2, 5));
		assertTrue(any.getDropLocations().isEmpty());
	}
}
