package product.clicklabs.jugnoo.home.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

/**
 * Shown when no driver took the request and its request level offers a call: repeats the ride
 * (pickup, drop, vehicle, fare) and lets the rider have a driver called for it. The hosting
 * activity hears the answer ({@link CallDriverListener}).
 */
public class DriverCallDialog extends DialogFragment {

	private static final String ARG_REQUEST_RIDE = "requestRide";

	public interface CallDriverListener {
		void onCallDriver();
	}

	/** The ride goes in the arguments, so the system can restore the dialog with it. */
	public static DriverCallDialog newInstance(RequestRideConfirm requestRide) {
		DriverCallDialog dialog = new DriverCallDialog();
		Bundle args = new Bundle();
		args.putParcelable(ARG_REQUEST_RIDE, requestRide);
		dialog.setArguments(args);
		return dialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setBackgroundDrawableResource(R.color.black_translucent);
			// Only the two buttons close it.
			dialog.setCancelable(false);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.dialog_driver_call, container, false);
		new ASSL(requireActivity(), root, 1134, 720, false);

		RequestRideConfirm requestRide = requireArguments().getParcelable(ARG_REQUEST_RIDE);
		TextView tvTitle = root.findViewById(R.id.tvTitle);
		tvTitle.setTypeface(Fonts.medium(requireContext()));
		TextView tvVehicleName = root.findViewById(R.id.tvVehicleName);
		tvVehicleName.setTypeface(Fonts.medium(requireContext()));
		tvVehicleName.setText(requestRide.getVehicleName());
		TextView tvFare = root.findViewById(R.id.tvFare);
		tvFare.setTypeface(Fonts.medium(requireContext()));
		tvFare.setText(requestRide.getDisplayFare());
		TextView tvPickup = root.findViewById(R.id.tvPickup);
		tvPickup.setTypeface(Fonts.regular(requireContext()));
		tvPickup.setText(requestRide.getPickupAddress());
		TextView tvDrop = root.findViewById(R.id.tvDrop);
		tvDrop.setTypeface(Fonts.regular(requireContext()));
		if (TextUtils.isEmpty(requestRide.getDropAddress())) {
			tvDrop.setVisibility(View.GONE);
		} else {
			tvDrop.setText(requestRide.getDropAddress());
		}

		Button btnCallDriver = root.findViewById(R.id.btnCallDriver);
		btnCallDriver.setTypeface(Fonts.medium(requireContext()));
		btnCallDriver.setOnClickListener(view -> {
			((CallDriverListener) requireActivity()).onCallDriver();
			dismiss();
		});
		Button btnCancel = root.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(Fonts.medium(requireContext()));
		btnCancel.setOnClickListener(view -> dismiss());
		return root;
	}

}
