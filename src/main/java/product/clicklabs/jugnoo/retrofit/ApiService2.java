package product.clicklabs.jugnoo.retrofit;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

/**
 * The calls of the app's API server that go through Retrofit 2 ({@link RestClient2}).
 */
public interface ApiService2 {

	/**
	 * The assigned driver's locations, one line each, for as long as the server keeps the answer
	 * open; the body is handed over unread so that it can be read line by line as it arrives.
	 */
	@Streaming
	@GET("stream_driver_location")
	Observable<ResponseBody> streamLocation(@QueryMap Map<String, String> params);
}
