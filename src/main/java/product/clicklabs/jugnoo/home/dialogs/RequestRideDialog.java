package product.clicklabs.jugnoo.home.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;
import product.clicklabs.jugnoo.utils.Fonts;
import production.movex.customer.R;

/**
 * A dialog over the home screen about the ride being requested (RequestRideConfirm, kept in the
 * arguments so the system can restore the dialog with it): the whole screen dimmed, only its
 * buttons close it, and the ride's vehicle, fare, pickup and drop shown.
 */
abstract class RequestRideDialog extends DialogFragment {

	/**
	 * The ride is kept in the arguments so a restored dialog finds it again.
	 */
	private static final String ARG_REQUEST_RIDE = "requestRide";

	/**
	 * This is generic so each subclass's factory returns its own type. Call it before the fragment
	 * is shown, since arguments are set once at creation.
	 */
	static <T extends RequestRideDialog> T withRide(T dialog, RequestRideConfirm requestRide) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_REQUEST_RIDE, requestRide);
		dialog.setArguments(args);
		return dialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature has to be requested before the dialog gets its content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// This is set after super.onStart() has shown the dialog. The full-screen window lets
			// the translucent colour dim the whole screen.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setBackgroundDrawableResource(R.color.black_translucent);
			// Back and a tap outside do not close the dialog, so only a subclass's buttons end it.
			dialog.setCancelable(false);
		}
	}

	/** Fills the root's tvTitle font, tvVehicleName, tvFare, tvPickup and tvDrop (hidden with no drop). */
	void showRide(View root) {
		// This is the ride put there by withRide.
		RequestRideConfirm requestRide = requireArguments().getParcelable(ARG_REQUEST_RIDE);
		((TextView) root.findViewById(R.id.tvTitle)).setTypeface(Fonts.medium(requireContext()));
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
		// A null or empty drop hides the drop row.
		if (TextUtils.isEmpty(requestRide.getDropAddress())) {
			tvDrop.setVisibility(View.GONE);
		} else {
			tvDrop.setText(requestRide.getDropAddress());
		}
	}
}
