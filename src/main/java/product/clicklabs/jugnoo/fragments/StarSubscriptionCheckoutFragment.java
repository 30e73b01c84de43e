/*
 * Builds the online payment screen for an ended ride from its arguments: the amount left against
 * the fare, one radio button for each enabled non-cash mode in the ride's JSON payment data, and a
 * Pay button. Pay passes the engagement id and the checked mode to initiateRideEndPayment. The
 * host activity must therefore be HomeActivity.
 */
package product.clicklabs.jugnoo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.WalletCore;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.movex.customer.R;

/**
 * Paying an ended ride's bill online, on the home screen: what is left to pay of the fare, the
 * online ways to pay that the ride's payment data offers (enabled, not cash), and Pay, which asks
 * the server to start the payment the rider chose (the home screen's initiateRideEndPayment).
 */
public class StarSubscriptionCheckoutFragment extends Fragment {

	/**
	 * Keys of the arguments Bundle that newInstance fills and onCreateView reads.
	 */
	private static final String ARG_ENGAGEMENT_ID = "engagement_id", ARG_TO_PAY = "to_pay", ARG_FARE = "fare",
			ARG_PAYMENT_DATA = "payment_data";

	/** @param paymentData the ride's payment modes (EndRideData.getPaymentData(), JSON) */
	public static StarSubscriptionCheckoutFragment newInstance(int engagementId, double toPay, double fare, String paymentData) {
		StarSubscriptionCheckoutFragment fragment = new StarSubscriptionCheckoutFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_ENGAGEMENT_ID, engagementId);
		args.putDouble(ARG_TO_PAY, toPay);
		args.putDouble(ARG_FARE, fare);
		args.putString(ARG_PAYMENT_DATA, paymentData);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_star_subscription_checkout, container, false);
		Bundle args = requireArguments();
		// Without Data.autoData the amounts are formatted with a null currency.
		String currency = Data.autoData == null ? null : Data.autoData.getCurrency();
		((TextView) root.findViewById(R.id.tvToPay)).setText(getString(R.string.to_pay_of_fare_format,
				Utils.formatCurrencyAmount(currency, args.getDouble(ARG_TO_PAY)),
				Utils.formatCurrencyAmount(currency, args.getDouble(ARG_FARE))));
		RadioGroup rgPaymentModes = root.findViewById(R.id.rgPaymentModes);
		// Gson returns null for null JSON, so missing payment data adds no buttons.
		List<PaymentModeConfigData> modes = new Gson().fromJson(args.getString(ARG_PAYMENT_DATA),
				new TypeToken<List<PaymentModeConfigData>>() { }.getType());
		if (modes != null) {
			for (PaymentModeConfigData mode : modes) {
				// A mode is offered only when its enabled flag is exactly 1 and it is not cash.
				if (mode.getEnabled() == 1 && mode.getPaymentOption() != PaymentOption.CASH.getOrdinal()) {
					RadioButton button = new RadioButton(getContext());
					// The button id is the payment option's number, so the checked id is itself
					// the option passed to initiateRideEndPayment; for example, option 4 gives id
					// 4.
					button.setId(mode.getPaymentOption());
					button.setText(WalletCore.getPaymentOptionName(requireContext(), mode.getPaymentOption()));
					rgPaymentModes.addView(button);
				}
			}
		}
		root.findViewById(R.id.btnPay).setOnClickListener(view -> {
			// -1 is RadioGroup's value for nothing checked, so Pay only asks the rider to choose.
			if (rgPaymentModes.getCheckedRadioButtonId() == -1) {
				Utils.showToast(getContext(), getString(R.string.choose_how_to_pay));
			} else {
				((HomeActivity) requireActivity()).initiateRideEndPayment(String.valueOf(args.getInt(ARG_ENGAGEMENT_ID)),
						rgPaymentModes.getCheckedRadioButtonId());
			}
		});
		return root;
	}
}
