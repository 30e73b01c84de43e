package product.clicklabs.jugnoo;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.appevents.AppEventsLogger;
import com.mimevo.analytics.GAUtils;

import product.clicklabs.jugnoo.home.trackinglog.DriverLocationLogger;
import product.clicklabs.jugnoo.utils.FuguHelper;
import product.clicklabs.jugnoo.wallet.WalletCore;

/**
 * The application: holds the one instance that the screens and helpers reach through
 * {@link #getInstance()}, and the helpers that live as long as the app, each made on first use.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here, so getInstance() is null before the application is created.
		instance = this;
	}

	/**
	 * Each helper is made on first call, then the same one is returned for the life of the app.
	 */
	private WalletCore walletCore;
	private AppSwitcher appSwitcher;
	private GAUtils analyticsHelper;
	private Database database;
	private DriverLocationLogger driverLocationLogger;
	private PendingStore pendingStore;
	private FuguHelper fuguHelper;

	/** The rider's wallets and payment modes. */
	public WalletCore getWalletCore() {
		if (walletCore == null) {
			walletCore = new WalletCore();
		}
		return walletCore;
	}

	/** Opens another service of the app by its client id. */
	public AppSwitcher getAppSwitcher() {
		if (appSwitcher == null) {
			appSwitcher = new AppSwitcher();
		}
		return appSwitcher;
	}

	/** The analytics events that go through the application. */
	public GAUtils getAnalyticsHelper() {
		if (analyticsHelper == null) {
			analyticsHelper = new GAUtils();
		}
		return analyticsHelper;
	}

	public Database getDatabase() {
		if (database == null) {
			// Made with the application context, which lives as long as the app.
			database = new Database(this);
		}
		return database;
	}

	public DriverLocationLogger getDriverLocationLogger() {
		if (driverLocationLogger == null) {
			driverLocationLogger = new DriverLocationLogger();
		}
		return driverLocationLogger;
	}

	/** What the rider's session leaves pending: calls to send again, the request, the debt. */
	public PendingStore getPendingStore() {
		if (pendingStore == null) {
			pendingStore = new PendingStore(this);
		}
		return pendingStore;
	}

	public FuguHelper getFuguHelper() {
		if (fuguHelper == null) {
			fuguHelper = new FuguHelper();
		}
		return fuguHelper;
	}

	/** Whether the device has a network connection up, as the ConnectivityManager tells. */
	public boolean isOnline() {
		// getActiveNetworkInfo gives null with no network, which counts as offline.
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** Facebook's app events logger, which purchases are reported to. */
	public AppEventsLogger getAppEventsLogger() {
		// A new logger on every call.
		return AppEventsLogger.newLogger(this);
	}
}
