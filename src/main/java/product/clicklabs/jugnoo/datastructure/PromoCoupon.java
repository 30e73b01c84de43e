package product.clicklabs.jugnoo.datastructure;

/**
 * A discount the rider can apply to a ride or an order: a coupon or a promotion, told apart by
 * their classes. An id of -1 stands for none.
 */
public abstract class PromoCoupon {

	public abstract int getId();
}
