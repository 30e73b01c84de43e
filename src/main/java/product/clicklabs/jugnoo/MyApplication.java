package product.clicklabs.jugnoo;

import android.app.Application;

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
}
