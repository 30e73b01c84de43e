package product.clicklabs.jugnoo.wallet;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.utils.DialogPopup;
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

	private PaymentOption defaultPaymentOption = PaymentOption.CASH;

	/** The PaymentOption of an ordinal; cash for one that is none. */
	public PaymentOption getPaymentOptionFromInt(int paymentOption) {
		for (PaymentOption option : PaymentOption.values()) {
			if (option.getOrdinal() == paymentOption) {
				return option;
			}
		}
		return PaymentOption.CASH;
	}

	/** The payment option (ordinal) if the rider can pay by it (cash, or a mode enabled for them); else cash. */
	public int getPaymentOptionAccAvailability(int paymentOption) {
		for (PaymentModeConfigData data : paymentModeConfigDatas) {
			if (data.getEnabled() == 1 && data.getPaymentOption() == paymentOption) {
				return paymentOption;
			}
		}
		return PaymentOption.CASH.getOrdinal();
	}

	/** The option a checkout starts from; cash until a mode shown makes itself the default. */
	public PaymentOption getDefaultPaymentOption() {
		return defaultPaymentOption;
	}

	public void setDefaultPaymentOption(int paymentOption) {
		defaultPaymentOption = getPaymentOptionFromInt(paymentOption);
	}

	/** The option (ordinal) an offer must be paid by; cash for an offer good with any. */
	public int getPaymentOptionFromCoupon(PromoCoupon promoCoupon) {
		return promoCoupon.getPaymentOption() > 0 ? promoCoupon.getPaymentOption() : PaymentOption.CASH.getOrdinal();
	}

	/**
	 * Whether an order may be paid by this option with the offer applied (id above 0): an offer of
	 * an online option wants that option. Tells the rider when not.
	 */
	public boolean checkPaymentOptionValidity(Activity activity, int paymentOption, PromoCoupon promoCoupon) {
		int wanted = promoCoupon == null || promoCoupon.getId() <= 0 ? PaymentOption.CASH.getOrdinal()
				: getPaymentOptionFromCoupon(promoCoupon);
		if (wanted != PaymentOption.CASH.getOrdinal() && wanted != paymentOption) {
			DialogPopup.alertPopup(activity, "", activity.getString(R.string.offer_valid_on_payment_format,
					getPaymentOptionName(activity, wanted)));
			return false;
		}
		return true;
	}

	/**
	 * Whether the rider can take an offer for an order of the service (productType): an offer of an
	 * online option wants that option enabled for the rider. Tells the rider when not.
	 */
	public boolean isCouponValidForPayment(Activity activity, int productType, PromoCoupon promoCoupon) {
		int wanted = getPaymentOptionFromCoupon(promoCoupon);
		if (wanted != PaymentOption.CASH.getOrdinal() && getPaymentOptionAccAvailability(wanted) != wanted) {
			DialogPopup.alertPopup(activity, "", activity.getString(R.string.offer_valid_on_payment_format,
					getPaymentOptionName(activity, wanted)));
			return false;
		}
		return true;
	}
}
