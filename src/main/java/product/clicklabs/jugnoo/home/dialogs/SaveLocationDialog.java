package product.clicklabs.jugnoo.home.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FetchUserAddressResponse;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;

import production.movex.customer.R;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Offers to save the ride's pickup or drop as a named place. It lies over the map, whose camera
 * the home screen has moved to the place, leaving it in view above a panel at least as high as the
 * home screen's bottom panel, where the rider names the place. Saving keeps the place on the server and
 * in {@link Data#userData}; skipping is heard by the hosting activity ({@link SaveLocationListener}).
 */
public class SaveLocationDialog extends DialogFragment {

	/**
	 * These keys hold the place and the panel height, so they survive the fragment being
	 * recreated.
	 */
	private static final String ARG_LATITUDE = "latitude", ARG_LONGITUDE = "longitude", ARG_ADDRESS = "address",
			ARG_IS_PICKUP = "isPickup", ARG_PANEL_HEIGHT = "panelHeight";

	public interface SaveLocationListener {
		/** The rider chose not to save the pickup (isPickup) or the drop; the pin can go back on the map. */
		void onSkipSaveLocation(boolean isPickup);
	}

	/**
	 * @param panelHeight the height of the panel under the map, in pixels of the 720 x 1134 design
	 *                    screen
	 */
	public static SaveLocationDialog newInstance(double latitude, double longitude, String address, boolean isPickup,
												 float panelHeight) {
		SaveLocationDialog dialog = new SaveLocationDialog();
		Bundle args = new Bundle();
		args.putDouble(ARG_LATITUDE, latitude);
		args.putDouble(ARG_LONGITUDE, longitude);
		args.putString(ARG_ADDRESS, address);
		args.putBoolean(ARG_IS_PICKUP, isPickup);
		args.putFloat(ARG_PANEL_HEIGHT, panelHeight);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * This is kept as a field so a successful save can hide the keyboard from it.
	 */
	private EditText editTextName;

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
			// The background is transparent, not dimmed, so the map and the place stay in view
			// above the panel.
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Only saving or skipping closes it; on a skip the home screen puts its pin back.
			dialog.setCancelable(false);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.dialog_save_location, container, false);
		// This scales the layout to the screen from its 720 x 1134 design.
		new ASSL(requireActivity(), root, 1134, 720, false);
		Bundle args = requireArguments();
		boolean isPickup = args.getBoolean(ARG_IS_PICKUP);

		View panel = root.findViewById(R.id.linearLayoutPanel);
		// panelHeight is in design pixels, and minRatio turns it into screen pixels. For example,
		// 300 with a ratio of 1.5 gives 450. The cast drops any fraction.
		panel.setMinimumHeight((int) (args.getFloat(ARG_PANEL_HEIGHT) * ASSL.minRatio()));
		TextView textViewTitle = root.findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(Fonts.medium(requireContext()));
		textViewTitle.setText(isPickup ? R.string.save_pickup_location : R.string.save_drop_location);
		TextView textViewAddress = root.findViewById(R.id.textViewAddress);
		textViewAddress.setTypeface(Fonts.regular(requireContext()));
		textViewAddress.setText(args.getString(ARG_ADDRESS));
		editTextName = root.findViewById(R.id.editTextName);
		editTextName.setTypeface(Fonts.regular(requireContext()));

		Button buttonSkip = root.findViewById(R.id.buttonSkip);
		buttonSkip.setTypeface(Fonts.medium(requireContext()));
		// On a skip the dialog closes and the activity is told which point, pickup or drop, was
		// not saved.
		buttonSkip.setOnClickListener(view -> {
			dismiss();
			((SaveLocationListener) requireActivity()).onSkipSaveLocation(isPickup);
		});
		Button buttonSave = root.findViewById(R.id.buttonSave);
		buttonSave.setTypeface(Fonts.medium(requireContext()));
		buttonSave.setOnClickListener(view -> {
			// The name is trimmed, so one of only spaces counts as empty. It shows an error, and
			// nothing is sent.
			String name = editTextName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				editTextName.requestFocus();
				editTextName.setError(getString(R.string.name_the_place));
			} else {
				save(name);
			}
		});
		return root;
	}

	private void save(String name) {
		Bundle args = requireArguments();
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("name", name);
		params.put("address", args.getString(ARG_ADDRESS));
		// String.valueOf(double) sends, for example, 30.7333 as "30.7333".
		params.put("latitude", String.valueOf(args.getDouble(ARG_LATITUDE)));
		params.put("longitude", String.valueOf(args.getDouble(ARG_LONGITUDE)));
		DialogPopup.showLoadingDialog(requireActivity(), getString(R.string.loading));
		RestClient.getApiService().addHomeAndWorkAddress(params, new retrofit.Callback<FetchUserAddressResponse>() {
			@Override
			public void success(FetchUserAddressResponse response, Response raw) {
				// The loading popup is dismissed in every case, even when the fragment is gone.
				DialogPopup.dismissLoadingDialog();
				// The answer can arrive after the dialog has closed. requireActivity() would then
				// throw, so nothing more is done.
				if (!isAdded()) {
					return;
				}
				int flag = response.getFlag();
				if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
					// the answer holds all the rider's places, the new one among them
					ArrayList<SearchResult> saved = Data.userData.getSearchResults();
					// The list in Data.userData is refilled in place rather than replaced, so any
					// holder of that list sees the new places.
					saved.clear();
					saved.addAll(response.getAddresses());
					// The keyboard is hidden before dismiss, while the field is still attached.
					Utils.hideSoftKeyboard(requireActivity(), editTextName);
					dismiss();
				} else if (!SplashNewActivity.checkIfTrivialAPIErrors(requireActivity(), flag, response.getError(), response.getMessage())) {
					DialogPopup.alertPopup(requireActivity(), "",
							TextUtils.isEmpty(response.getMessage()) ? response.getError() : response.getMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				// The dialog stays open after a failure, so the rider can save again or skip.
				if (isAdded()) {
					DialogPopup.alertPopup(requireActivity(), getString(R.string.connection_lost_title),
							getString(R.string.place_not_saved));
				}
			}
		});
	}

}
