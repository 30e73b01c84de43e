package com.mimevo.bus;

/** Posted on the activity's bus when the rider has added (success) a delivery address. */
public class AddressAdded {

	/**
	 * False tells listeners the address was not added.
	 */
	public final boolean success;

	public AddressAdded(boolean success) {
		this.success = success;
	}
}
