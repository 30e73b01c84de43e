package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.utils.DateOperations;

/**
 * A delivery slot of a day: its times ("HH:mm:ss") and whether orders can still take it
 * (is_active_slot 1). Two slots are the same when their ids are.
 */
public class Slot {

	@SerializedName("delivery_slot_id")
	private Integer slotId;
	@SerializedName("start_time")
	private String startTime;
	@SerializedName("end_time")
	private String endTime;
	@SerializedName("is_active_slot")
	private int isActiveSlot;
	@SerializedName("day_name")
	private String dayName;
	/**
	 * No SerializedName. It is set through setSlotViewType for the slot list and is null until
	 * then.
	 */
	private SlotViewType slotViewType;

	public Integer getSlotId() {
		return slotId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getIsActiveSlot() {
		return isActiveSlot;
	}

	/** The day the slot is on, as its delivery day names it. */
	public String getDayName() {
		return dayName;
	}

	public void setDayName(String dayName) {
		this.dayName = dayName;
	}

	public SlotViewType getSlotViewType() {
		return slotViewType;
	}

	public void setSlotViewType(SlotViewType slotViewType) {
		this.slotViewType = slotViewType;
	}

	/** "10:00 AM - 12:00 PM". */
	public String getSlotTime() {
		return DateOperations.formatTime(startTime, false) + " - " + DateOperations.formatTime(endTime, false);
	}

	/**
	 * Equal by id only, so the times and the day name play no part. A slot without an id equals no
	 * other slot.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Slot && slotId != null && slotId.equals(((Slot) o).slotId);
	}

	/**
	 * Matches equals: the id itself, or 0 when there is none.
	 */
	@Override
	public int hashCode() {
		return slotId == null ? 0 : slotId;
	}
}
