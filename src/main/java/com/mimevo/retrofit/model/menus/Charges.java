package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A charge of an order (delivery, packing...), as a history entry and a vendor's menu list them
 * under "charges": a percentage or a flat amount, on the subtotal or on the items' taxes, added to
 * the charges it depends on. Two charges are the same when their ids are.
 */
public class Charges {

	@SerializedName("id")
	private int id;
	@SerializedName("text")
	private String text;
	@SerializedName("type")
	private int type;
	@SerializedName("is_percent")
	private int isPercent;
	/** The percentage or the amount; for an item-level charge, the key of the items' tax. */
	@SerializedName("value")
	private String value;
	/** An item-level charge's percentage of the charges it depends on. */
	@SerializedName("percent_value")
	private double percentValue;
	@SerializedName("apply_after_discount")
	private int applyAfterDiscount;
	/**
	 * Empty, not null, when the JSON has no dependent_charge_ids.
	 */
	@SerializedName("dependent_charge_ids")
	private List<Integer> dependentChargeIds = new ArrayList<>();
	/** 1: listed even when it comes to nothing. */
	@SerializedName("force_show")
	private int forceShow;

	// for Gson, so that a charge read from JSON starts with its list
	private Charges() {
	}

	/**
	 * Takes only the id, enough to find a listed charge by equals; the rest stays 0 or null.
	 */
	public Charges(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public int getIsPercent() {
		return isPercent;
	}

	public String getValue() {
		return value;
	}

	public double getPercentValue() {
		return percentValue;
	}

	public int getApplyAfterDiscount() {
		return applyAfterDiscount;
	}

	public List<Integer> getDependentChargeIds() {
		return dependentChargeIds;
	}

	public int getForceShow() {
		return forceShow;
	}

	/**
	 * Same id, same charge, whatever the text, type or value.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Charges && ((Charges) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * What a charge ("type") is reckoned on: the subtotal (0, the JSON default) or the items' taxes.
	 */
	public enum ChargeType {
		SUBTOTAL_LEVEL(0),
		ITEM_LEVEL(1);

		private final int ordinal;

		/**
		 * The number is given, not taken from declaration order, so reordering the constants keeps
		 * 0 and 1 matching the JSON "type".
		 */
		ChargeType(int ordinal) {
			this.ordinal = ordinal;
		}

		public int getOrdinal() {
			return ordinal;
		}
	}
}
