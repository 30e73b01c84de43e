package product.clicklabs.jugnoo.retrofit.model;

/**
 * One delivery of a history entry's "deliveries". No caller reads into it yet.
 */
public class Deliveries {
}
