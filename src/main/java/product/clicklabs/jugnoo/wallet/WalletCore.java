package product.clicklabs.jugnoo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimevo.analytics.GAUtils;
import com.mimevo.home.CallbackPaymentOptionSelector;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.WalletSelectionErrorDialog;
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

	/**
	 * The payment modes the server configured for the rider, as it listed them, and the list read
	 * from them (made again after {@link #setPaymentModeConfigDatas}(null)).
	 */
	private JSONArray paymentModes = new JSONArray();
	private ArrayList<PaymentModeConfigData> paymentModeConfigDatas;

	/**
	 * Takes the payment modes from an answer that carries them ("payment_mode_config_data": the
	 * sign-in's user data, a ride summary); an answer without them leaves those the rider has.
	 */
	public void parsePaymentModeConfigDatas(JSONObject answer) {
		// optJSONArray gives null when the key is missing or is not an array, and either case
		// keeps the modes already held. New modes drop the list read from the old ones.
		JSONArray modes = answer.optJSONArray("payment_mode_config_data");
		if (modes != null) {
			paymentModes = modes;
			paymentModeConfigDatas = null;
		}
	}

	public ArrayList<PaymentModeConfigData> getPaymentModeConfigDatas() {
		if (paymentModeConfigDatas == null) {
			// The list is read once per change and kept. Every caller gets the same list, so a
			// change one caller makes to it is seen by all. No modes give an empty list.
			paymentModeConfigDatas = new Gson().fromJson(paymentModes.toString(),
					new TypeToken<ArrayList<PaymentModeConfigData>>() {}.getType());
		}
		return paymentModeConfigDatas;
	}

	/** Null drops the list read, so that it is read again from the server's modes when next asked for. */
	public void setPaymentModeConfigDatas(ArrayList<PaymentModeConfigData> paymentModeConfigDatas) {
		// A list set here stands until the next parse or a null. paymentModes stays as it was, so
		// passing null brings back the server's list.
		this.paymentModeConfigDatas = paymentModeConfigDatas;
	}

	/** How many payment modes the rider can choose from: the enabled ones. */
	public int getPaymentModeCount() {
		int count = 0;
		for (PaymentModeConfigData data : getPaymentModeConfigDatas()) {
			// Any value but 1 counts as disabled.
			if (data.getEnabled() == 1) {
				count++;
			}
		}
		return count;
	}

	/** The payment option the rider chose on a payment screen; null while none is chosen (getDefaultPaymentOption). */
	private PaymentOption selectedPaymentOption;

	public void setSelectedPaymentOption(PaymentOption selectedPaymentOption) {
		this.selectedPaymentOption = selectedPaymentOption;
	}

	/** The icon of a payment option (an ordinal): cash, a wallet, or a card (UPI and gateways too). */
	public int getPaymentOptionIcon(int paymentOption) {
		if (isWallet(paymentOption)) {
			return R.drawable.ic_payment_wallet;
		} else if (paymentOption == PaymentOption.CASH.getOrdinal() || paymentOption == 0) {
			return R.drawable.ic_payment_cash;
		}
		return R.drawable.ic_payment_card;
	}

	/** The colour of a payment option's name: red for a wallet whose balance is below 0 (the rider owes). */
	public int getPaymentTextColor(int paymentOption) {
		return isWallet(paymentOption) && getBalance(paymentOption) < 0
				? ContextCompat.getColor(MyApplication.getInstance(), R.color.red)
				: ContextCompat.getColor(MyApplication.getInstance(), R.color.text_color);
	}

	/**
	 * Whether a ride may be paid with the option: cash always; another option when the rider has it
	 * enabled and, for a wallet, money in it. Otherwise the rider is told why, to add money to the
	 * wallet or choose another option: among a checkout's (its selector), else the ride request panel's.
	 */
	public boolean checkPaymentOption(Activity activity, int paymentOption) {
		return checkPaymentOption(activity, paymentOption, null);
	}

	private boolean checkPaymentOption(Activity activity, int paymentOption, CallbackPaymentOptionSelector selector) {
		// Cash passes before the enabled check, so it is accepted even when the server lists it as
		// disabled or not at all.
		if (paymentOption == PaymentOption.CASH.getOrdinal()) {
			return true;
		}
		String name = getPaymentOptionName(activity, paymentOption);
		String error = null;
		if (!isEnabled(paymentOption)) {
			error = activity.getString(R.string.payment_option_not_enabled_format, name);
		} else if (isWallet(paymentOption) && getBalance(paymentOption) <= 0) {
			error = activity.getString(R.string.wallet_balance_low_format, name);
		}
		if (error == null) {
			return true;
		}
		new WalletSelectionErrorDialog(activity, new WalletSelectionErrorDialog.Callback() {
			@Override
			public void onPositiveClick() {
				// PaymentActivity treats any option but its three wallets as the app's cash, so
				// choosing the app's own pay here tops up that cash.
				addMoney(activity, paymentOption);
			}

			@Override
			public void onNegativeClick() {
				(selector == null ? ((HomeActivity) activity).getSlidingPanel().getRequestRideOptionsFragment().getPaymentOptionDialog()
						: new PaymentOptionDialog(activity, selector, () -> {})).show(-1, null);
			}
		}).showError(error, !isWallet(paymentOption), null);
		return false;
	}

	/** The last digits of the card the rider saved for the payment option (an ordinal); "" without one. */
	public String getCardEnding(Context context, int paymentOption) {
		for (PaymentModeConfigData data : getPaymentModeConfigDatas()) {
			// Entries without a card ending are skipped, so a later entry for the same option can
			// supply one.
			if (data.getPaymentOption() == paymentOption && data.getCardEnding() != null) {
				return data.getCardEnding();
			}
		}
		return "";
	}

	/** Opens the screen to add money to the wallet of the payment option (an ordinal; else the app's cash). */
	public void addMoney(Activity activity, int paymentOption) {
		Intent intent = new Intent(activity, PaymentActivity.class);
		// The ordinal is passed on unchanged; PaymentActivity narrows it.
		intent.putExtra("wallet_type", paymentOption);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	/** Records, as an analytics event, the payment option a ride is requested with on a screen. */
	public void logPaymentOption(int paymentOption, String screen) {
		GAUtils.trackEvent(screen, "Payment Option", getPaymentOptionName(MyApplication.getInstance(), paymentOption));
	}

	private boolean isEnabled(int paymentOption) {
		for (PaymentModeConfigData data : getPaymentModeConfigDatas()) {
			if (data.getPaymentOption() == paymentOption) {
				// The first entry for an option decides and a later duplicate is ignored. An
				// option the server does not list counts as disabled.
				return data.getEnabled() == 1;
			}
		}
		return false;
	}

	private static boolean isWallet(int paymentOption) {
		return paymentOption == PaymentOption.PAYTM.getOrdinal() || paymentOption == PaymentOption.MOBIKWIK.getOrdinal()
				|| paymentOption == PaymentOption.FREECHARGE.getOrdinal() || paymentOption == PaymentOption.JUGNOO_PAY.getOrdinal();
	}

	/** The balance of a wallet option, as fetch_wallet_balance last told (the app's own cash for its pay). */
	private static double getBalance(int paymentOption) {
		// Without user data every wallet reads 0, so checkPaymentOption refuses it.
		UserData userData = Data.userData;
		if (userData == null) {
			return 0;
		} else if (paymentOption == PaymentOption.PAYTM.getOrdinal()) {
			return userData.getPaytmBalance();
		} else if (paymentOption == PaymentOption.MOBIKWIK.getOrdinal()) {
			return userData.getMobikwikBalance();
		} else if (paymentOption == PaymentOption.FREECHARGE.getOrdinal()) {
			return userData.getFreeChargeBalance();
		}
		// The app's own pay, and any ordinal not matched above, read the app's cash balance.
		return userData.getJugnooBalance();
	}

	/** The PaymentOption of an ordinal; cash for one that is none. */
	public PaymentOption getPaymentOptionFromInt(int paymentOption) {
		for (PaymentOption option : PaymentOption.values()) {
			if (option.getOrdinal() == paymentOption) {
				return option;
			}
		}
		// Because unknown ordinals become cash, setDefaultPaymentOption never stores null.
		return PaymentOption.CASH;
	}

	/** The payment option (ordinal) if the rider can pay by it (cash, or a mode enabled for them); else cash. */
	public int getPaymentOptionAccAvailability(int paymentOption) {
		// Cash that is not listed as enabled still comes back as cash, since cash is the fallback.
		return isEnabled(paymentOption) ? paymentOption : PaymentOption.CASH.getOrdinal();
	}

	/** The option a checkout starts from: the one chosen (or a card mode shown at a checkout); cash while none is. */
	public PaymentOption getDefaultPaymentOption() {
		return selectedPaymentOption == null ? PaymentOption.CASH : selectedPaymentOption;
	}

	public void setDefaultPaymentOption(int paymentOption) {
		selectedPaymentOption = getPaymentOptionFromInt(paymentOption);
	}

	/** The rider chose an option at a checkout: the screen takes it if the rider can pay by it (checkPaymentOption). */
	public void selectPaymentOption(Activity activity, PaymentOption paymentOption, CallbackPaymentOptionSelector selector) {
		// selector must not be null here. On a refusal it is not called, and the rider gets the
		// error dialog instead.
		if (checkPaymentOption(activity, paymentOption.getOrdinal(), selector)) {
			selector.onPaymentOptionSelected(paymentOption);
		}
	}

	/** The option (ordinal) an offer must be paid by; cash for an offer good with any. */
	public int getPaymentOptionFromCoupon(PromoCoupon promoCoupon) {
		// Any value of 0 or below means no option is required.
		return promoCoupon.getPaymentOption() > 0 ? promoCoupon.getPaymentOption() : PaymentOption.CASH.getOrdinal();
	}

	/**
	 * Whether an order may be paid by this option with the offer applied (id above 0): an offer of
	 * an online option wants that option. Tells the rider when not.
	 */
	public boolean checkPaymentOptionValidity(Activity activity, int paymentOption, PromoCoupon promoCoupon) {
		// No offer, or an offer with an id of 0 or below, lets any option pass.
		int wanted = promoCoupon == null || promoCoupon.getId() <= 0 ? PaymentOption.CASH.getOrdinal()
				: getPaymentOptionFromCoupon(promoCoupon);
		// An offer that wants one wallet, paid with another option, is refused with a popup naming
		// the wallet it wants.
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
		// Unlike checkPaymentOptionValidity, the offer must not be null here and its id is not
		// checked.
		int wanted = getPaymentOptionFromCoupon(promoCoupon);
		// getPaymentOptionAccAvailability gives cash for a disabled option, so this differs from
		// wanted exactly when wanted is not enabled.
		if (wanted != PaymentOption.CASH.getOrdinal() && getPaymentOptionAccAvailability(wanted) != wanted) {
			DialogPopup.alertPopup(activity, "", activity.getString(R.string.offer_valid_on_payment_format,
					getPaymentOptionName(activity, wanted)));
			return false;
		}
		return true;
	}
}
