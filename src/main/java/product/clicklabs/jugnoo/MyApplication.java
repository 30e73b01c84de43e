package product.clicklabs.jugnoo;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.appevents.AppEventsLogger;

import product.clicklabs.jugnoo.wallet.WalletCore;

/**
 * The application: holds the one instance that the screens and helpers reach through
 * {@link #getInstance()}.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	private WalletCore walletCore;

	/** The rider's wallets and payment modes, made on first use. */
	public WalletCore getWalletCore() {
		if (walletCore == null) {
			walletCore = new WalletCore();
		}
		return walletCore;
	}
	/** Whether the device has a network connection. */
	public boolean isOnline() {
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** Facebook's app events logger, which purchases are reported to. */
	public AppEventsLogger getAppEventsLogger() {
		return AppEventsLogger.newLogger(this);
	}
}
