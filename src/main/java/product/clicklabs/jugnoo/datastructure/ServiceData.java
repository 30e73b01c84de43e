package product.clicklabs.jugnoo.datastructure;

import java.util.ArrayList;

/**
 * What the app holds for one of the other services (fresh, meals, grocery, menus, delivery...):
 * the offers its last checkout listed (null before one did).
 */
public class ServiceData {

	/**
	 * Null until a checkout has set it. getCoupons hands out a copy.
	 */
	private ArrayList<PromoCoupon> promoCoupons;

	public ArrayList<PromoCoupon> getPromoCoupons() {
		return promoCoupons;
	}

	public void setPromoCoupons(ArrayList<PromoCoupon> promoCoupons) {
		this.promoCoupons = promoCoupons;
	}
}
