/*
 * Asks the rider to confirm a ride before it is requested. newInstance stores the ride in the
 * arguments, and showRide reads it back when the view is built. Each button dismisses the dialog
 * and then calls the host activity. The activity must implement RideRequestConfirmListener, or the
 * cast throws on the tap.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;
import product.clicklabs.jugnoo.utils.Fonts;
import production.movex.customer.R;

/**
 * The step before a ride is requested: shows the ride (vehicle, fare, pickup, drop) and asks the
 * rider to confirm it. The hosting activity hears the answer ({@link RideRequestConfirmListener}).
 */
public class RideConfirmationDialog extends RequestRideDialog {

	public interface RideRequestConfirmListener {
		void onRideConfirmed();

		void onCancel();
	}

	/**
	 * Always create it through this method: showRide calls requireArguments, which throws when no
	 * ride was stored.
	 */
	public static RideConfirmationDialog newInstance(RequestRideConfirm requestRide) {
		return withRide(new RideConfirmationDialog(), requestRide);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_ride_confirmation, container, false);
		showRide(root);
		Button btnConfirm = root.findViewById(R.id.btnConfirm);
		btnConfirm.setTypeface(Fonts.medium(requireContext()));
		btnConfirm.setOnClickListener(view -> {
			// The dialog is dismissed before the listener is called, so the activity acts on the
			// answer with the dialog already closing.
			dismiss();
			((RideRequestConfirmListener) requireActivity()).onRideConfirmed();
		});
		Button btnCancel = root.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(Fonts.medium(requireContext()));
		btnCancel.setOnClickListener(view -> {
			dismiss();
			((RideRequestConfirmListener) requireActivity()).onCancel();
		});
		return root;
	}
}
