package product.clicklabs.jugnoo.home.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

/**
 * Shown when no driver took the request and its request level offers a call: repeats the ride
 * (pickup, drop, vehicle, fare) and lets the rider have a driver called for it. The hosting
 * activity hears the answer ({@link CallDriverListener}).
 */
public class DriverCallDialog extends RequestRideDialog {

	public interface CallDriverListener {
		void onCallDriver();
	}

	public static DriverCallDialog newInstance(RequestRideConfirm requestRide) {
		return withRide(new DriverCallDialog(), requestRide);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.dialog_driver_call, container, false);
		// Scales the layout from the 720 x 1134 design screen.
		new ASSL(requireActivity(), root, 1134, 720, false);
		showRide(root);

		Button btnCallDriver = root.findViewById(R.id.btnCallDriver);
		btnCallDriver.setTypeface(Fonts.medium(requireContext()));
		btnCallDriver.setOnClickListener(view -> {
			((CallDriverListener) requireActivity()).onCallDriver();
			dismiss();
		});
		Button btnCancel = root.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(Fonts.medium(requireContext()));
		// Cancel only closes the dialog. The listener is not told.
		btnCancel.setOnClickListener(view -> dismiss());
		return root;
	}

}
