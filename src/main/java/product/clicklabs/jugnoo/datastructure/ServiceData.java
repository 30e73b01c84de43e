package product.clicklabs.jugnoo.datastructure;

import java.util.ArrayList;

/**
 * What the app holds for one of the delivery services (fresh, meals, grocery, menus, delivery):
 * the offers its last checkout listed.
 */
public class ServiceData {

	private ArrayList<PromoCoupon> promoCoupons;

	public ArrayList<PromoCoupon> getPromoCoupons() {
		return promoCoupons;
	}

	public void setPromoCoupons(ArrayList<PromoCoupon> promoCoupons) {
		this.promoCoupons = promoCoupons;
	}
}
