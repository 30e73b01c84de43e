/*
 * Each call sends its params map as form fields in a POST to a path on the server that
 * RestClient.getFreshApiService points at, reading Config.getServerUrl on every request. The
 * method returns at once, and the Gson-parsed answer or the failure is delivered to the given
 * Callback. Each store call here has a counterpart in MenusApiService under /menus/, except
 * getAllProducts.
 */
package product.clicklabs.jugnoo.retrofit;

import com.jugnoo.pay.models.SendMoneyCallbackResponse;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.common.IciciPaymentRequestStatus;

import java.util.Map;

import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Retrofit 1 interface of the stores' orders (fresh, meals, grocery): their items, the checkout,
 * placing, paying and cancelling an order.
 */
public interface FreshApiService {

	@FormUrlEncoded @POST("/get_all_products")
	void getAllProducts(@FieldMap Map<String, String> params, Callback<ProductsResponse> callback);

	/**
	 * The answer type is the same UserCheckoutResponse that the /menus/ checkout returns.
	 */
	@FormUrlEncoded @POST("/user_checkout_data")
	void userCheckoutData(@FieldMap Map<String, String> params, Callback<UserCheckoutResponse> callback);

	@FormUrlEncoded @POST("/place_order")
	void placeOrder(@FieldMap Map<String, String> params, Callback<PlaceOrderResponse> callback);

	/**
	 * The answer is the pay module's SendMoneyCallbackResponse rather than a store model.
	 */
	@FormUrlEncoded @POST("/order_payment_callback")
	void orderPaymentCallback(@FieldMap Map<String, String> params, Callback<SendMoneyCallbackResponse> callback);

	@FormUrlEncoded @POST("/icici/payment_status")
	void checkIciciPaymentStatus(@FieldMap Map<String, String> params, Callback<IciciPaymentRequestStatus> callback);

	/**
	 * A cancellation answers with SettleUserDebt, the same type as the /menus/ cancellation.
	 */
	@FormUrlEncoded @POST("/cancel_order")
	void cancelOrder(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);
}
