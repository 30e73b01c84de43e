package com.mimevo.home;

import android.app.Dialog;

/** A dialog shown once an order is placed; the checkout asks it whether it is still up. */
public abstract class OrderCompletDialog {

	/**
	 * Set by a subclass's show and still held after dismissal; check isShowing().
	 */
	protected Dialog dialog;

	/** The dialog window; null before it is shown. */
	public Dialog getDialog() {
		return dialog;
	}
}
