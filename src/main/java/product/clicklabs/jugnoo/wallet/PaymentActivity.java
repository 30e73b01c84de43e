/*
 * Shows the rider's cash balance and then one line per external wallet, and sends the amount typed
 * to the add-money call of the chosen wallet. After each successful call the balances are fetched
 * again, so the list shows what the server now holds. The balances are fetched once when the
 * screen opens.
 */
package product.clicklabs.jugnoo.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ScreenApiCallback;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.retrofit.ApiService;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;
import retrofit.client.Response;

/**
 * The rider's wallets with their balances (fetch_wallet_balance), and money added to one of them:
 * the wallet handed (extra "wallet_type": Paytm, MobiKwik or FreeCharge; else the app's own cash), the
 * amount prefilled with "payment_recharge_value". The money is paid through a payment gateway, so
 * the balance grows only by what the server says was paid.
 */
public class PaymentActivity extends AppCompatActivity {

	private TextView textViewBalances;
	private EditText editTextAmount;
	private int walletType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		textViewBalances = findViewById(R.id.textViewBalances);
		editTextAmount = findViewById(R.id.editTextAmount);
		// A missing extra means cash. Any ordinal other than the three external wallets is also
		// turned into cash here (JUGNOO_PAY, for example), so addMoney then calls topupCustomerJc.
		walletType = getIntent().getIntExtra("wallet_type", PaymentOption.CASH.getOrdinal());
		if (walletType != PaymentOption.PAYTM.getOrdinal() && walletType != PaymentOption.MOBIKWIK.getOrdinal()
				&& walletType != PaymentOption.FREECHARGE.getOrdinal()) {
			walletType = PaymentOption.CASH.getOrdinal();
		}
		// The prefilled text is not checked here; it is checked only when the button is tapped.
		if (getIntent().hasExtra("payment_recharge_value")) {
			editTextAmount.setText(getIntent().getStringExtra("payment_recharge_value"));
		}
		((TextView) findViewById(R.id.textViewAddTo)).setText(getString(R.string.add_money_to, walletName(walletType)));
		findViewById(R.id.imageViewBack).setOnClickListener(view -> finish());
		findViewById(R.id.buttonAddMoney).setOnClickListener(view -> addMoney());
		fetchBalances();
	}

	private void fetchBalances() {
		new ApiFetchWalletBalance(this, new ApiFetchWalletBalance.Callback() {
			@Override
			public void onSuccess() {
				// The balances are read from Data.userData, as it stands when the fetch reports
				// success.
				String currency = Data.autoData.getCurrency();
				// setText replaces the earlier list before the appends, so a fetch after adding
				// money does not show the lines twice.
				textViewBalances.setText(getString(R.string.wallet_balance_format, walletName(PaymentOption.CASH.getOrdinal()),
						Utils.formatCurrencyAmount(currency, Data.userData.getJugnooBalance())));
				appendBalance(PaymentOption.PAYTM, Data.userData.getPaytmBalance());
				appendBalance(PaymentOption.MOBIKWIK, Data.userData.getMobikwikBalance());
				appendBalance(PaymentOption.FREECHARGE, Data.userData.getFreeChargeBalance());
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onRetry(View view) {
				// the helper asks again itself
			}
		}).getBalance(true);
	}

	/**
	 * Each wallet goes on its own line under the cash line, in the same format and currency.
	 */
	private void appendBalance(PaymentOption wallet, double balance) {
		textViewBalances.append("\n" + getString(R.string.wallet_balance_format, walletName(wallet.getOrdinal()),
				Utils.formatCurrencyAmount(Data.autoData.getCurrency(), balance)));
	}

	/** The app's own cash under the app's name, any other wallet as the payment option it is. */
	private String walletName(int paymentOption) {
		return paymentOption == PaymentOption.CASH.getOrdinal() ? getString(R.string.jugnoo_cash, getString(R.string.app_name))
				: WalletCore.getPaymentOptionName(this, paymentOption);
	}

	/**
	 * The trimmed text must parse as a number above 0. For example, "", "abc" and "0" get the
	 * field error and nothing is sent. " 150 " is sent as "150", the text itself rather than the
	 * parsed number.
	 */
	private void addMoney() {
		String amount = editTextAmount.getText().toString().trim();
		try {
			if (Double.parseDouble(amount) <= 0) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			editTextAmount.setError(getString(R.string.enter_valid_amount));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("amount", amount);
		// A retry runs addMoney again, which reads the field afresh. On completion the server's
		// message is shown and the balances are fetched again.
		ScreenApiCallback<SettleUserDebt> callback = new ScreenApiCallback<SettleUserDebt>(this, this::addMoney) {
			@Override
			public void onComplete(SettleUserDebt answer, Response response) {
				Utils.showToast(PaymentActivity.this, answer.getMessage());
				fetchBalances();
			}
		};
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		ApiService apiService = RestClient.getApiService();
		// The endpoint follows walletType as fixed in onCreate, and cash is the fallback.
		if (walletType == PaymentOption.PAYTM.getOrdinal()) {
			apiService.adjustPaytmWalletMoney(params, callback);
		} else if (walletType == PaymentOption.MOBIKWIK.getOrdinal()) {
			apiService.addMoneyMobikwik(params, callback);
		} else if (walletType == PaymentOption.FREECHARGE.getOrdinal()) {
			apiService.addMoneyFreecharge(params, callback);
		} else {
			apiService.topupCustomerJc(params, callback);
		}
	}
}
