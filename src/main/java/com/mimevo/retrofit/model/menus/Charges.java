package com.mimevo.retrofit.model.menus;

/**
 * A charge of an order (delivery, packing...), as a history entry lists them under "charges".
 * No compiled caller reads into it yet; the delivery checkout's members come with its issue.
 */
public class Charges {

	/**
	 * What a charge ("type") is reckoned on: the subtotal (0, the JSON default) or the items' taxes.
	 */
	public enum ChargeType {
		SUBTOTAL_LEVEL(0),
		ITEM_LEVEL(1);

		private final int ordinal;

		ChargeType(int ordinal) {
			this.ordinal = ordinal;
		}

		public int getOrdinal() {
			return ordinal;
		}
	}
}
