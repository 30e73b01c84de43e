package product.clicklabs.jugnoo.datastructure;

import java.util.ArrayList;

/**
 * What the app holds for one of the other services (fresh, meals, menus, delivery...) once the
 * rider has opened it: the promo coupons the rider may use there.
 */
public class ServiceData {

	private final ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();

	public ArrayList<PromoCoupon> getPromoCoupons() {
		return promoCoupons;
	}
}
