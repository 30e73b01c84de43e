package com.mimevo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;

import production.movex.customer.R;

/**
 * Tells the rider the store's prices changed since the cart was filled, shows the cart and its
 * price as they are now, and asks whether to go on with the order.
 */
public class CheckoutPriceMismatchDialog extends Dialog {

	/**
	 * Private; instances come from newInstance.
	 */
	private CheckoutPriceMismatchDialog(Activity activity) {
		super(activity);
		setContentView(R.layout.dialog_checkout_price_mismatch);
	}

	public static CheckoutPriceMismatchDialog newInstance(Activity activity) {
		return new CheckoutPriceMismatchDialog(activity);
	}

	/**
	 * The adapters are shown as given. itemCount fills only the header and need not match the
	 * rows.
	 */
	public void setData(final CheckoutPriceMismatchDialogListener listener, FreshCartItemsAdapter cartItemsAdapter,
						CheckoutChargesAdapter chargesAdapter, int itemCount) {
		((TextView) findViewById(R.id.textViewCartItems)).setText(getContext().getString(R.string.cart_items_format,
				String.valueOf(itemCount)));
		((ListView) findViewById(R.id.listViewCart)).setAdapter(cartItemsAdapter);
		((ListView) findViewById(R.id.listViewCharges)).setAdapter(chargesAdapter);
		findViewById(R.id.buttonProceed).setOnClickListener(v -> {
			// Both buttons dismiss first and then tell the listener, so the listener runs with the
			// dialog already gone.
			dismiss();
			listener.onProceed();
		});
		findViewById(R.id.buttonCancel).setOnClickListener(v -> {
			dismiss();
			listener.onCancel();
		});
	}

	public interface CheckoutPriceMismatchDialogListener {
		void onProceed();

		void onCancel();
	}
}
