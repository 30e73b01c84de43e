package product.clicklabs.jugnoo.home.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import production.movex.customer.R;

/**
 * The icons of a kind of vehicle, named as the server's "icon_set" names them: the one on the
 * ride's invoice and the one on the request button, which changes with its state.
 */
public enum VehicleIconSet {
	/**
	 * Each constant pairs the server's name with the two drawables shown for that vehicle.
	 */
	ORANGE_AUTO("ORANGE AUTO", R.drawable.ic_vehicle_auto_invoice, R.drawable.ic_vehicle_auto_request_selector);

	private final String name;
	private final int iconInvoice;
	private final int requestSelector;

	VehicleIconSet(String name, int iconInvoice, int requestSelector) {
		this.name = name;
		this.iconInvoice = iconInvoice;
		this.requestSelector = requestSelector;
	}

	public String getName() {
		return name;
	}

	public int getIconInvoice() {
		return iconInvoice;
	}

	/**
	 * A drawable is built from the resource on each call with the caller's context, while
	 * getIconInvoice hands out only the resource id.
	 */
	public Drawable getRequestSelector(Context context) {
		return ContextCompat.getDrawable(context, requestSelector);
	}
}
