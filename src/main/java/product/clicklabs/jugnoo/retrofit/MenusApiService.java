/*
 * Every path here sits under /menus/, and each call sends its params map as form fields in a POST.
 * The last five calls use the same answer types as FreshApiService's calls of the same names, so
 * code that reads a store order's checkout, placing, payment or cancellation answer can read a
 * vendor order's too. Only fetchVendors and vendorMenu answer with menu-specific models. Each
 * method returns at once and hands the parsed answer or the failure to its Callback.
 */
package product.clicklabs.jugnoo.retrofit;

import com.jugnoo.pay.models.SendMoneyCallbackResponse;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.common.IciciPaymentRequestStatus;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.VendorMenuResponse;

import java.util.Map;

import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Retrofit 1 interface of the vendors' orders (menus, delivery): the vendors near the rider and
 * their menus, the checkout, placing, paying and cancelling an order.
 */
public interface MenusApiService {

	/**
	 * Answers with MenusResponse, the vendors found for the location that the params carry.
	 */
	@FormUrlEncoded @POST("/menus/fetch_vendors")
	void fetchVendors(@FieldMap Map<String, String> params, Callback<MenusResponse> callback);

	/**
	 * Answers with VendorMenuResponse, the menu of the vendor the params name.
	 */
	@FormUrlEncoded @POST("/menus/vendor_menu")
	void vendorMenu(@FieldMap Map<String, String> params, Callback<VendorMenuResponse> callback);

	@FormUrlEncoded @POST("/menus/user_checkout_data")
	void userCheckoutData(@FieldMap Map<String, String> params, Callback<UserCheckoutResponse> callback);

	@FormUrlEncoded @POST("/menus/place_order")
	void placeOrder(@FieldMap Map<String, String> params, Callback<PlaceOrderResponse> callback);

	@FormUrlEncoded @POST("/menus/order_payment_callback")
	void orderPaymentCallback(@FieldMap Map<String, String> params, Callback<SendMoneyCallbackResponse> callback);

	@FormUrlEncoded @POST("/menus/icici/payment_status")
	void checkIciciPaymentStatus(@FieldMap Map<String, String> params, Callback<IciciPaymentRequestStatus> callback);

	/**
	 * SettleUserDebt here is the same type as the store cancellation answer.
	 */
	@FormUrlEncoded @POST("/menus/cancel_order")
	void cancelOrder(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);
}
