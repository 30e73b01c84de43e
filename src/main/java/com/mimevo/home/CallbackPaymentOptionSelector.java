package com.mimevo.home;

import product.clicklabs.jugnoo.datastructure.PaymentOption;

/**
 * What a screen that takes payment (the ride request, the delivery checkout) tells the payment
 * option choosers (PaymentOptionDialog, WalletCore) and hears back from them: the option selected
 * (a PaymentOption ordinal) and the rider's choice of another.
 */
public interface CallbackPaymentOptionSelector {

	/** The PaymentOption ordinal selected now. */
	int getSelectedPaymentOption();

	/** Stores the option given by its ordinal, and nothing more. */
	void setSelectedPaymentOptionFromInt(int paymentOption);

	/** Stores the option, and nothing more. */
	default void setSelectedPaymentOption(PaymentOption paymentOption) {
		// Implementers only need setSelectedPaymentOptionFromInt, which stores the ordinal.
		// paymentOption must not be null. Unlike onPaymentOptionSelected, this refreshes no view;
		// a screen that shows the option must be told through onPaymentModeUpdated or its own
		// code.
		setSelectedPaymentOptionFromInt(paymentOption.getOrdinal());
	}

	/** The rider chose this option: the screen stores it and shows it, with what depends on it. */
	void onPaymentOptionSelected(PaymentOption paymentOption);

	/** Whether the rider may choose another option now. */
	boolean isPaymentOptionChangeAllowed();

	/** The amount (as typed) to put in when money is added to a wallet from here; "" for none. */
	String getAmountToPrefill();

	/** The option was changed other than by the rider's choice: a screen that shows it shows it again. */
	default void onPaymentModeUpdated(PaymentOption paymentOption) {
	}

	/** The options on offer (wallets, balances) may have changed: a screen that holds them asks for them again. */
	default void refreshPaymentOptions() {
	}

	/** A wallet was added: a screen that lists the wallets lists them again. */
	default void onWalletAdd() {
	}
}
