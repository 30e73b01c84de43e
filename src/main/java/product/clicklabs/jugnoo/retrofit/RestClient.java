package product.clicklabs.jugnoo.retrofit;

import product.clicklabs.jugnoo.config.Config;
import retrofit.Endpoint;
import retrofit.RestAdapter;

/**
 * Builds the Retrofit clients of the app's API server.
 */
public class RestClient {

	/**
	 * Each service is built once, on first use, and reused after that. Server changes still apply
	 * because the endpoint below is asked for its URL on every request.
	 */
	private static ApiService apiService;

	/**
	 * The server's address is read from {@link Config#getServerUrl()} on every call.
	 */
	private static final Endpoint SERVER = new Endpoint() {
		@Override
		public String getUrl() {
			// Reading the URL here, per request, means switching servers needs no rebuild of the
			// cached adapters.
			return Config.getServerUrl();
		}

		@Override
		public String getName() {
			return "server";
		}
	};

	public static ApiService getApiService() {
		if (apiService == null) {
			// The full log level also buffers each answer into a TypedByteArray, which the
			// callbacks read again as raw JSON.
			apiService = new RestAdapter.Builder()
					.setEndpoint(SERVER)
					.setLogLevel(RestAdapter.LogLevel.FULL)
					.build()
					.create(ApiService.class);
		}
		return apiService;
	}

	private static GoogleCachingApiService googleCachingApi;

	public static GoogleCachingApiService getGoogleCachingApi() {
		if (googleCachingApi == null) {
			// No log level is set, so Retrofit's default NONE applies and answers are not buffered
			// for logging.
			googleCachingApi = new RestAdapter.Builder()
					.setEndpoint(SERVER)
					.build()
					.create(GoogleCachingApiService.class);
		}
		return googleCachingApi;
	}

	private static FreshApiService freshApiService;
	private static MenusApiService menusApiService;

	public static FreshApiService getFreshApiService() {
		if (freshApiService == null) {
			// FULL keeps each answer readable again as raw JSON (see getApiService)
			freshApiService = new RestAdapter.Builder()
					.setEndpoint(SERVER)
					.setLogLevel(RestAdapter.LogLevel.FULL)
					.build()
					.create(FreshApiService.class);
		}
		return freshApiService;
	}

	public static MenusApiService getMenusApiService() {
		if (menusApiService == null) {
			// FULL for the same reason as in getApiService.
			menusApiService = new RestAdapter.Builder()
					.setEndpoint(SERVER)
					.setLogLevel(RestAdapter.LogLevel.FULL)
					.build()
					.create(MenusApiService.class);
		}
		return menusApiService;
	}
}
