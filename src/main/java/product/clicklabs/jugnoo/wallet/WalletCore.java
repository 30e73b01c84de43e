package product.clicklabs.jugnoo.wallet;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.movex.customer.R;

/**
 * The rider's wallets and payment options.
 */
public class WalletCore {

	/**
	 * The name to show for a payment option given by its ordinal (PaymentOption.getOrdinal()). Both
	 * UPI options show as UPI and both card options as Card; an ordinal that is no PaymentOption
	 * (0 included) shows as cash, the option the app falls back to.
	 */
	public static String getPaymentOptionName(Context context, int paymentOption) {
		if (paymentOption == PaymentOption.PAYTM.getOrdinal()) {
			return context.getString(R.string.paytm);
		} else if (paymentOption == PaymentOption.MOBIKWIK.getOrdinal()) {
			return context.getString(R.string.mobikwik);
		} else if (paymentOption == PaymentOption.FREECHARGE.getOrdinal()) {
			return context.getString(R.string.freecharge);
		} else if (paymentOption == PaymentOption.JUGNOO_PAY.getOrdinal()) {
			return context.getString(R.string.app_pay_format, context.getString(R.string.app_name));
		} else if (paymentOption == PaymentOption.RAZOR_PAY.getOrdinal()) {
			return context.getString(R.string.razorpay);
		} else if (paymentOption == PaymentOption.UPI_RAZOR_PAY.getOrdinal()
				|| paymentOption == PaymentOption.ICICI_UPI.getOrdinal()) {
			return context.getString(R.string.upi);
		} else if (paymentOption == PaymentOption.MPESA.getOrdinal()) {
			return context.getString(R.string.mpesa);
		} else if (paymentOption == PaymentOption.STRIPE_CARDS.getOrdinal()
				|| paymentOption == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
			return context.getString(R.string.card);
		} else {
			return context.getString(R.string.cash);
		}
	}

	/** The payment modes the server configured for the rider, in the order it listed them. */
	private ArrayList<PaymentModeConfigData> paymentModeConfigDatas = new ArrayList<>();

	/**
	 * Takes the payment modes from a sign-in answer's user data ("payment_mode_config_data"); an
	 * answer without them leaves the rider with none.
	 */
	public void parsePaymentModeConfigDatas(JSONObject userData) {
		JSONArray modes = userData.optJSONArray("payment_mode_config_data");
		paymentModeConfigDatas = modes == null ? new ArrayList<>() : new Gson().fromJson(modes.toString(),
				new TypeToken<ArrayList<PaymentModeConfigData>>() {}.getType());
	}

	public ArrayList<PaymentModeConfigData> getPaymentModeConfigDatas() {
		return paymentModeConfigDatas;
	}

	/** How many payment modes the rider can choose from: the enabled ones. */
	public int getPaymentModeCount() {
		int count = 0;
		for (PaymentModeConfigData data : paymentModeConfigDatas) {
			if (data.getEnabled() == 1) {
				count++;
			}
		}
		return count;
	}
}
