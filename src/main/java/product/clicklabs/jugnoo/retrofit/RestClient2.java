package product.clicklabs.jugnoo.retrofit;

import product.clicklabs.jugnoo.config.Config;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the Retrofit 2 client of the app's API server, whose calls answer as RxJava observables.
 */
public class RestClient2 {

	private static ApiService2 apiService;
	private static String serverUrl;

	/**
	 * Retrofit 2 fixes the address when the client is built, so the client is built again when
	 * {@link Config#getServerUrl()} has changed since.
	 */
	public static ApiService2 getApiService() {
		String url = Config.getServerUrl();
		if (apiService == null || !url.equals(serverUrl)) {
			// Retrofit 2 rejects a base URL that does not end in "/", and resolves
			// "stream_driver_location" against it.
			apiService = new Retrofit.Builder()
					.baseUrl(url)
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.build()
					.create(ApiService2.class);
			// Stored only after a successful build, so a build that throws is tried again on the
			// next call.
			serverUrl = url;
		}
		return apiService;
	}
}
