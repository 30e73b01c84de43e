package product.clicklabs.jugnoo.promotion.models;

/**
 * A reward the rider won on a ride, pushed when the ride ends; the home screen shows it as a
 * scratch card after the ride summary.
 */
public class Promo {
}
