package product.clicklabs.jugnoo.t20.models;

/**
 * The match schedule a ride's answer may carry for the T20 cricket dialog; the home screen only
 * passes it on to the assigned driver's info.
 */
public class Schedule {
}
