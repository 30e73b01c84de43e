/*
 * Declares the app's server endpoints for Retrofit 1, which builds an implementation at runtime
 * that turns each call into an HTTP request on the path in its annotation. Most methods send a
 * form-encoded POST whose fields come from a map the caller fills, and a few send GET query maps
 * or multipart bodies. A method that ends in a Callback runs asynchronously and hands the
 * Gson-parsed model to that callback. A method that returns retrofit.client.Response blocks its
 * caller and leaves the raw body to be read there. The interface holds no state, so the calling
 * code decides which keys go into each map.
 */
package product.clicklabs.jugnoo.retrofit;

import com.mimevo.feed.models.FeedCommonResponse;
import com.mimevo.retrofit.model.PurchaseSubscriptionResponse;

import java.util.Map;

import product.clicklabs.jugnoo.datastructure.NotificationSettingResponseModel;
import product.clicklabs.jugnoo.datastructure.PromCouponResponse;
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRideResponse;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogReponse;
import product.clicklabs.jugnoo.promotion.models.ReferralTxnResponse;
import product.clicklabs.jugnoo.rentals.models.GetLockStatusResponse;
import product.clicklabs.jugnoo.retrofit.model.AddCardPayStackModel;
import product.clicklabs.jugnoo.retrofit.model.FareDetailsResponse;
import product.clicklabs.jugnoo.retrofit.model.FareEstimateResponse;
import product.clicklabs.jugnoo.retrofit.model.FetchActiveLocaleResponse;
import product.clicklabs.jugnoo.retrofit.model.FetchDocumentResponse;
import product.clicklabs.jugnoo.retrofit.model.FetchSubscriptionSavingsResponse;
import product.clicklabs.jugnoo.retrofit.model.FetchUserAddressResponse;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.retrofit.model.FindPokestopResponse;
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse;
import product.clicklabs.jugnoo.retrofit.model.LeaderboardActivityResponse;
import product.clicklabs.jugnoo.retrofit.model.LeaderboardResponse;
import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.retrofit.model.NotificationInboxResponse;
import product.clicklabs.jugnoo.retrofit.model.PaymentResponse;
import product.clicklabs.jugnoo.retrofit.model.ReferralClaimGift;
import product.clicklabs.jugnoo.retrofit.model.ScratchCard;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.retrofit.model.UploadDocumentResponse;
import product.clicklabs.jugnoo.stripe.model.StripeCardResponse;
import product.clicklabs.jugnoo.support.models.ShowPanelResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.QueryMap;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * Some paths appear twice with different calling styles: /emergency/alert, /get_information,
 * /skip_rating_by_customer and /update_user_profile. Moving one of these server routes means
 * changing every method that names it.
 */
public interface ApiService {

	/**
	 * Sends only the two named form fields, access_token and client_id, instead of a map. The
	 * reply is parsed into LeaderboardActivityResponse and passed to callback's success. A network
	 * error, a non-2xx status or a body Gson cannot parse goes to its failure method instead.
	 */
	@FormUrlEncoded @POST("/leaderboard/referrals/get_activity")
	void fetchReferralActivity(@Field("access_token") String accessToken, @Field("client_id") String clientId,
							   Callback<LeaderboardActivityResponse> callback);

	/**
	 * Each map entry becomes one URL-encoded form field. The reply is parsed into SettleUserDebt,
	 * a model that many unrelated endpoints here share, so a caller reads only the fields its own
	 * endpoint fills.
	 */
	@FormUrlEncoded @POST("/add_drop_location")
	void addDropLocation(@FieldMap Map<String, String> params, Callback<SettleUserDebt> addDropLocationCallback);

	@FormUrlEncoded @POST("/referral_user_event")
	void referralUserEvent(@FieldMap Map<String, String> params, Callback<SettleUserDebt> referralUserEvent);

	/**
	 * Reads the push preferences into NotificationSettingResponseModel, while
	 * updatePushPreference, which writes them, is answered with NotificationInboxResponse.
	 */
	@FormUrlEncoded @POST("/integrated_fetch_push_preference")
	void fetchIntegratedPushPreference(@FieldMap Map<String, String> params, Callback<NotificationSettingResponseModel> notificationSettingResponseModelCallback);

	/**
	 * Nothing here adds paging or filter keys, so any that the server needs must already be in
	 * params.
	 */
	@FormUrlEncoded @POST("/autos_integrated_order_history")
	void fetchAutosOrderHistory(@FieldMap Map<String, String> params, Callback<HistoryResponse> resCallback);

	/**
	 * Both bid calls, this one and cancelBid, are answered with the plain FeedCommonResponse, so
	 * nothing beyond what that base model declares is parsed.
	 */
	@FormUrlEncoded @POST("/select_the_bid")
	void selectBid(@FieldMap Map<String, String> params, Callback<FeedCommonResponse> resCallback);

	/**
	 * Writes the lock status and gets only FeedCommonResponse back, while getAppLockStatus reads
	 * it into GetLockStatusResponse.
	 */
	@FormUrlEncoded @POST("/app_update_lock_status")
	void updateAppLockStatus(@FieldMap Map<String, String> params, Callback<FeedCommonResponse> resCallback);

	@POST("/customer/upload_document")
	void uploadCustomerDocument(@Body MultipartTypedOutput multipartTypedOutput, Callback<UploadDocumentResponse> resCallback);

	@FormUrlEncoded @POST("/register_using_email")
	void registerUsingEmail(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/freecharge/login_with_otp")
	void loginFreechargeWithOtp(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/customer/scratch_coupon")
	void scratchCoupon(@FieldMap Map<String, String> params, Callback<ScratchCard> resCallback);


	/**
	 * Parsed into OfferingsVisibilityResponse from this package, whose data object holds one int
	 * flag per offering. If the reply has no data key, getData() returns null.
	 */
	@FormUrlEncoded @POST("/fetch_offering_availability")
	void fetchOfferingAvailability(@FieldMap Map<String, String> params,
								   Callback<OfferingsVisibilityResponse> resCallback);

	@FormUrlEncoded @POST("/update_customer_ride_location")
	void updateCustomerRideLocation(@FieldMap Map<String, String> params,
								   Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/customer/cancel_campaign")
	void cancelCampaign(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/cancel_the_bid")
	void cancelBid(@FieldMap Map<String, String> params, Callback<FeedCommonResponse> resCallback);

	@FormUrlEncoded @POST("/reload_my_profile")
	void reloadMyProfile(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/emergency/send_ride_status_message")
	void sendRideStatusMessage(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/register_using_facebook")
	void registerUsingFacebook(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/show_panel")
	void showPanel(@FieldMap Map<String, String> params, Callback<ShowPanelResponse> resCallback);

	@FormUrlEncoded @POST("/logout_user")
	void logoutUser(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	/**
	 * Synchronous: it blocks the calling thread until the server answers and returns the raw
	 * Response without conversion. With no callback to receive errors, a network error or non-2xx
	 * status is thrown as a RetrofitError.
	 */
	@FormUrlEncoded @POST("/update_user_installed_app")
	retrofit.client.Response updateUserInstalledApp(@FieldMap Map<String, String> params);

	/**
	 * Callback<Object> gives no typed model, so Gson parses the body into generic maps and lists,
	 * which the callback must cast or read itself.
	 */
	@FormUrlEncoded @POST("/fetch_user_corporates")
	void fetchUserCorporates(@FieldMap Map<String, String> params, Callback<Object> callback);

	@FormUrlEncoded @POST("/paytm/login_with_otp")
	void loginPaytmWithOtp(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);


	@FormUrlEncoded @POST("/get_coupons_and_promotions")
	void getCouponsAndPromotions(@FieldMap Map<String, String> params, Callback<PromCouponResponse> callback);

	/**
	 * Answered with UpcomingRideResponse, the same model as showPickupSchedules, so one reader of
	 * that type can handle both replies.
	 */
	@FormUrlEncoded @POST("/remove_pickup_schedule")
	void removePickupSchedule(@FieldMap Map<String, String> params, Callback<UpcomingRideResponse> callback);

	/**
	 * A GET whose map entries are appended to the URL as query parameters rather than sent as a
	 * form body. It is synchronous, so the caller parses the path out of the raw Response body.
	 */
	@GET("/get_ongoing_ride_path")
	retrofit.client.Response getOngoingRidePath(@QueryMap Map<String, String> params);


	@FormUrlEncoded @POST("/customer/avail_campaign")
	void availCampaign(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);


	@FormUrlEncoded @POST("/mobikwik/add_money")
	void addMoneyMobikwik(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/customer/fetch_documents")
	void fetchCustomerDocuments(@FieldMap Map<String, String> params, Callback<FetchDocumentResponse> resCallback);


	@FormUrlEncoded @POST("/update_client_id")
	void updateClientId(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	/**
	 * The versioned login paths (v3 and v4) are all answered with LoginResponse, as are
	 * loginUsingGoogle, loginUsingFacebook, loginUsingAccessToken, verifyOtpV4 and
	 * generateLoginOtpV4.
	 */
	@FormUrlEncoded @POST("/v3/customer/login_using_fb_account_kit")
	void loginUsingFbAccountKit(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);


	/**
	 * The ride request blocks until the server answers and returns the raw Response or throws
	 * RetrofitError. Android forbids network calls on the main thread, so it has to run on a
	 * background thread.
	 */
	@FormUrlEncoded @POST("/request_ride")
	retrofit.client.Response requestRide(@FieldMap Map<String, String> params);



	@FormUrlEncoded @POST("/send_email_invoice")
	void sendEmailInvoice(@FieldMap Map<String, String> params, Callback<FeedCommonResponse> resCallback);

	@FormUrlEncoded @POST("/rate_the_driver")
	void rateDriver(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	/**
	 * The end-of-ride payment reply is parsed into PaymentResponse rather than into the shared
	 * SettleUserDebt model.
	 */
	@FormUrlEncoded @POST("/initiate_ride_end_payment")
	void initiateRideEndPayment(@FieldMap Map<String, String> params, Callback<PaymentResponse> resCallback);

	@FormUrlEncoded @POST("/request_dup_registration")
	void requestDupRegistration(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/freecharge/unlink")
	void unlinkFreecharge(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/verify_my_contact_number")
	void verifyContactNumber(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/mobikwik/unlink")
	void unlinkMobikwik(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/cancel_ride_by_customer")
	void cancelRideByCustomer(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);


	@FormUrlEncoded @POST("/emergency/contacts/delete")
	void deleteEmergencyContact(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);


	@FormUrlEncoded @POST("/freecharge/add_money")
	void addMoneyFreecharge(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/paytm/wallet/adjust_money")
	void adjustPaytmWalletMoney(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	/**
	 * Savings come back as FetchSubscriptionSavingsResponse.
	 */
	@FormUrlEncoded @POST("/get_savings_meter_reading")
	void getSavingsMeterReading(@FieldMap Map<String, String> params, Callback<FetchSubscriptionSavingsResponse> resCallback);

	@FormUrlEncoded @POST("/push_tracking")
	void pushTracking(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	/**
	 * Asynchronous form of /emergency/alert. sendEmergencyAlertSync posts to the same path, so the
	 * two calls differ only in whether the caller blocks and how errors arrive.
	 */
	@FormUrlEncoded @POST("/emergency/alert")
	void sendEmergencyAlert(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/insert_user_T20_prediction")
	void insertUserT20Prediction(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/edit_driver_tip")
	void editDriverTip(@FieldMap Map<String, String> params, Callback<FeedCommonResponse> resCallback);

	@FormUrlEncoded @POST("/v3/customer/login_using_google")
	void loginUsingGoogle(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);

	@FormUrlEncoded @POST("/paytm/request_otp")
	void requestPaytmOtp(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);


	@FormUrlEncoded @POST("/topup_customer_jc")
	void topupCustomerJc(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);


	/**
	 * Reading addresses here and saving them with addHomeAndWorkAddress both return
	 * FetchUserAddressResponse, so the saved list can be read with the same model.
	 */
	@FormUrlEncoded @POST("/customer/fetch_user_address")
	void fetchUserAddress(@FieldMap Map<String, String> params, Callback<FetchUserAddressResponse> resCallback);

	@FormUrlEncoded @POST("/get_transaction_history")
	void fetchTransactionHistory(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	/**
	 * Deleting a document is answered with UploadDocumentResponse, the same model as
	 * uploadCustomerDocument.
	 */
	@FormUrlEncoded @POST("/customer/delete_document")
	void deleteDocument(@FieldMap Map<String, String> params, Callback<UploadDocumentResponse> resCallback);

	@FormUrlEncoded @POST("/fetch_referee_user_details")
	void fetchRefereeUserDetails(@FieldMap Map<String, String> params, Callback<ReferralClaimGift> resCallback);

	/**
	 * Synchronous with a raw Response, so the caller reads the body and must catch the
	 * RetrofitError thrown on a network error or a non-2xx status.
	 */
	@FormUrlEncoded @POST("/razor_pay_callback")
	retrofit.client.Response razorPayCallback(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("/menus_live_tracking")
	retrofit.client.Response menusLiveTracking(@FieldMap Map<String, String> params);


	/**
	 * Synchronous, so the location is parsed by the caller from the raw body. Each call blocks its
	 * thread until the server replies.
	 */
	@FormUrlEncoded @POST("/get_driver_current_location")
	retrofit.client.Response getDriverCurrentLocation(@FieldMap Map<String, String> params);

	/**
	 * Adding a Paystack card returns AddCardPayStackModel, while deletePaystackCard and
	 * addCardToCustomerAccount are both answered with StripeCardResponse.
	 */
	@FormUrlEncoded @POST("/paystack/card/add")
	void addPaystackCard(@FieldMap Map<String, String> params, Callback<AddCardPayStackModel> resCallback);

	/**
	 * Reads the ride log as TrackingLogReponse, while uploadRideLog sends a log file to a separate
	 * path.
	 */
	@FormUrlEncoded @POST("/customer/fetch_ride_log")
	void fetchRideLog(@FieldMap Map<String, String> params, Callback<TrackingLogReponse> callback);


	/**
	 * Emergency contacts are added and deleted through form POSTs but listed through the GET in
	 * listEmergencyContacts.
	 */
	@FormUrlEncoded @POST("/emergency/contacts/add_multiple")
	void addMultipleEmergencyContacts(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/cancel_the_request")
	void cancelTheRequest(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/refer_a_driver")
	void referADriver(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/emergency/disable")
	void disableEmergency(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);


	/**
	 * A GET with an asynchronous callback: the map becomes query parameters and the reply is
	 * parsed into SettleUserDebt.
	 */
	@GET("/allowed_auth_channels")
	void fetchAllowedAuthChannels(@QueryMap Map<String, String> params, Callback<SettleUserDebt> callback);

	@FormUrlEncoded @POST("/fetch_active_locales")
	void fetchActiveLocales(@FieldMap Map<String, String> params, Callback<FetchActiveLocaleResponse> callback);

	/**
	 * Upgrading, renewing and purchasing a subscription all parse into
	 * PurchaseSubscriptionResponse, so one reader serves the three calls.
	 */
	@FormUrlEncoded @POST("/upgrade_subscription")
	void upgradeSubscription(@FieldMap Map<String, String> params, Callback<PurchaseSubscriptionResponse> callback);

	/**
	 * Like uploadCustomerDocument, it takes a caller-built multipart body, so any photos and text
	 * fields must already be added as parts.
	 */
	@POST("/customer/insert_damage_report")
	void insertDamageReport(@Body MultipartTypedOutput multipartTypedOutput, Callback<FeedCommonResponse> resCallback);

	@FormUrlEncoded @POST("/save_customer_emergency_location")
	void saveCustomerEmergencyLocation(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

	@FormUrlEncoded @POST("/get_active_app_list")
	retrofit.client.Response getActiveAppList(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("/enter_code")
	void enterCode(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

	@FormUrlEncoded @POST("/fetch_wallet_balance")
	void fetchWalletBalance(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

	@FormUrlEncoded @POST("/catch_em_all")
	void catchEmAll(@FieldMap Map<String, String> params, Callback<FindPokestopResponse> callback);


    /**
     * Posts to a different path from sendOtpViaCall, although both take a map and parse into
     * SettleUserDebt.
     */
    @FormUrlEncoded
    @POST("/send_new_number_otp_via_call")
    void sendNewNumberOtpViaCall(@FieldMap Map<String, String> params,
                                 Callback<SettleUserDebt> callback);

	/**
	 * The inbox is read into NotificationInboxResponse, the same model that updatePushPreference
	 * returns.
	 */
	@FormUrlEncoded
	@POST("/fetch_pushes_for_user")
	void fetchPushesForUser(@FieldMap Map<String, String> params, Callback<NotificationInboxResponse> callback);



	@FormUrlEncoded
	@POST("/show_pickup_schedules")
	void showPickupSchedules(@FieldMap Map<String, String> params, Callback<UpcomingRideResponse> callback);


	/**
	 * Synchronous v2 status check: blocks the thread and returns the unparsed Response, or throws
	 * RetrofitError on a network error or non-2xx status.
	 */
	@FormUrlEncoded
	@POST("/v2/customer/get_current_user_status")
	retrofit.client.Response getCurrentUserStatus(@FieldMap Map<String, String> params);

	@FormUrlEncoded
	@POST("/generate_support_ticket")
	void generateSupportTicket(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);


	@FormUrlEncoded @POST("/freecharge/generate_otp")
	void generateFreechargeOtp(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/paystack/card/delete")
	void deletePaystackCard(@FieldMap Map<String, String> params, Callback<StripeCardResponse> addCardCallback);

	/**
	 * Blocking twin of sendEmergencyAlert on the same path, for callers that need the result
	 * before going on.
	 */
	@FormUrlEncoded @POST("/emergency/alert")
	retrofit.client.Response sendEmergencyAlertSync(@FieldMap Map<String, String> params);


	/**
	 * Blocking twin of getInformation on the same path. Here the body is left unparsed instead of
	 * being read into SettleUserDebt.
	 */
	@FormUrlEncoded @POST("/get_information")
	retrofit.client.Response getInformationSync(@FieldMap Map<String, String> params);


	@FormUrlEncoded @POST("/v4/customer/verify_otp")
	void verifyOtpV4(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);


	@FormUrlEncoded @POST("/v3/customer/login_using_access_token")
	void loginUsingAccessToken(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);

	/**
	 * Blocking twin of skipRatingByCustomer on the same path, returning the raw Response.
	 */
	@FormUrlEncoded @POST("/skip_rating_by_customer")
	retrofit.client.Response skipRatingByCustomerSync(@FieldMap Map<String, String> params);


	/**
	 * A multipart request: the file goes as the part named log_file and each map entry becomes its
	 * own text part. It is synchronous, so it blocks while the whole file uploads.
	 */
	@Multipart @POST("/customer/upload_ride_log")
	retrofit.client.Response uploadRideLog(@Part("log_file") TypedFile file, @PartMap Map<String, String> params);

	@FormUrlEncoded @POST("/register_using_google")
	void registerUsingGoogle(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

	@FormUrlEncoded @POST("/skip_rating_by_customer")
	void skipRatingByCustomer(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

	@FormUrlEncoded @POST("/renew_subscription")
	void renewSubscription(@FieldMap Map<String, String> params, Callback<PurchaseSubscriptionResponse> callback);


	/**
	 * Same path as updateUserProfile, but it sends a caller-built multipart body so a file can
	 * travel with the fields. The form version sends fields only.
	 */
	@POST("/update_user_profile")
	void updateUserProfileWithFile(@Body MultipartTypedOutput multipartTypedOutput, Callback<SettleUserDebt> callback);

	@FormUrlEncoded @POST("/customer/show_rate_card")
	void showRateCard(@FieldMap Map<String, String> params, Callback<FareDetailsResponse> callback);

	@FormUrlEncoded @POST("/mobikwik/generate_otp")
	void generateMobikwikOtp(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded @POST("/customer/add_drivers_contacted_on_timeout")
	void addDriversContactedOnTimeout(@FieldMap Map<String, String> params, Callback<FeedCommonResponse> callback);

	@FormUrlEncoded @POST("/forgot_password")
	void forgotPassword(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);


	@FormUrlEncoded @POST("/complete_user_paytm_recharge")
	void completeUserPaytmRecharge(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded
	@POST("/v2/add_home_and_work_address")
	void addHomeAndWorkAddress(@FieldMap Map<String, String> params, Callback<FetchUserAddressResponse> callback);

	/**
	 * This estimate is parsed into SettleUserDebt, while getFareEstimateWithNewDropLocation uses
	 * FareEstimateResponse, so code switching between the two must read different models.
	 */
	@FormUrlEncoded
	@POST("/get_fare_estimate")
	void fetchFareEstimate(@FieldMap Map<String, String> hashMap, Callback<SettleUserDebt> callback);


	@FormUrlEncoded
	@POST("/insert_pickup_schedule")
	void insertPickupSchedule(@FieldMap Map<String, String> params, Callback<FeedCommonResponse> callback);

	/**
	 * Synchronous and unparsed. A failed call throws RetrofitError to the caller.
	 */
	@FormUrlEncoded @POST("/log_google_api_hits")
	retrofit.client.Response logGoogleApiHits(@FieldMap Map<String, String> params);

	@FormUrlEncoded
	@POST("/change_contact_number_using_fb")
	void changeContactNumberUsingFb(@FieldMap Map<String, String> hashMap, Callback<SettleUserDebt> callback);

	@FormUrlEncoded @POST("/mobikwik/login_with_otp")
	void loginMobikwikWithOtp(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);

	@FormUrlEncoded
	@POST("/accept_app_rating_request")
	void acceptAppRatingRequest(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);


	/**
	 * Unlike most calls here, its map parameter is named paramsMap, but it is sent the same way,
	 * as form fields.
	 */
	@FormUrlEncoded
	@POST("/purchase_subscription")
	void purchaseSubscription(@FieldMap Map<String,String> paramsMap,
							  Callback<PurchaseSubscriptionResponse> callback);

	/**
	 * Reads the lock state into GetLockStatusResponse, while updateAppLockStatus writes it.
	 */
	@FormUrlEncoded
	@POST("/app_get_lock_status")
	void getAppLockStatus(@FieldMap Map<String, String> params, Callback<GetLockStatusResponse> callback);


	@FormUrlEncoded @POST("/v4/customer/generate_login_otp")
	void generateLoginOtpV4(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);

	@FormUrlEncoded @POST("/get_fare_estimate_with_new_drop_location")
	void getFareEstimateWithNewDropLocation(@FieldMap Map<String, String> params, Callback<FareEstimateResponse> callback);

	@FormUrlEncoded
	@POST("/send_otp_via_call")
	void sendOtpViaCall(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

	/**
	 * Same two-field form as fetchReferralActivity: only access_token and client_id are sent, and
	 * the reply is parsed into LeaderboardResponse.
	 */
	@FormUrlEncoded
	@POST("/leaderboard/referrals/get_leaderboards")
	void fetchReferralLeaderboards(@Field("access_token") String accessToken, @Field("client_id") String clientId,
								   Callback<LeaderboardResponse> callback);


	@FormUrlEncoded
	@POST("/add_card_to_customer_account")
	void addCardToCustomerAccount(@FieldMap Map<String, String> params, Callback<StripeCardResponse> resCallback);


	@FormUrlEncoded @POST("/paytm/delete_paytm")
	void deletePaytm(@FieldMap Map<String, String> params, Callback<SettleUserDebt> resCallback);


	/**
	 * Emergency contacts are listed through a GET, so the map's entries travel as query
	 * parameters.
	 */
	@GET("/emergency/contacts/list")
	void listEmergencyContacts(@QueryMap Map<String, String> params, Callback<SettleUserDebt> callback);

	/**
	 * Form-encoded counterpart of updateUserProfileWithFile on the same path, for changes without
	 * a file.
	 */
	@FormUrlEncoded @POST("/update_user_profile")
	void updateUserProfile(@FieldMap Map<String, String> params, Callback<SettleUserDebt> updateUserProfileCallback);

	/**
	 * The ride summary is parsed into ShowPanelResponse, the same model that showPanel returns.
	 */
	@FormUrlEncoded @POST("/get_ride_summary")
	void getRideSummary(@FieldMap Map<String, String> params, Callback<ShowPanelResponse> callback);

	@FormUrlEncoded @POST("/get_information")
	void getInformation(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

	/**
	 * Synchronous: the device token is sent and the caller blocks until the raw Response returns
	 * or a RetrofitError is thrown.
	 */
	@FormUrlEncoded @POST("/refresh_device_token")
	retrofit.client.Response refreshDeviceToken(@FieldMap Map<String, String> params);

	@FormUrlEncoded @POST("/fetch_customer_referral_info")
	void fetchCustomerReferralInfo(@FieldMap Map<String, String> params, Callback<ReferralTxnResponse> callback);

	@FormUrlEncoded @POST("/update_push_preference")
	void updatePushPreference(@FieldMap Map<String, String> params, Callback<NotificationInboxResponse> callback);

	/**
	 * The v2 driver search is parsed into FindADriverResponse.
	 */
	@FormUrlEncoded @POST("/v2/customer/find_a_driver")
	void findADriver(@FieldMap Map<String, String> params, Callback<FindADriverResponse> callback);

	@FormUrlEncoded @POST("/v3/customer/login_using_facebook")
	void loginUsingFacebook(@FieldMap Map<String, String> params, Callback<LoginResponse> callback);

	/**
	 * Synchronous: the pages of a tutorial (TutorialInfoDialog reads and parses the body itself).
	 */
	@FormUrlEncoded @POST("/get_tutorials")
	retrofit.client.Response getTutorials(@FieldMap Map<String, String> params);

	/**
	 * The chat of a ride (engagement_id) with its driver: its channel, opened on the first ask,
	 * with the messages so far ("messages": from, message).
	 */
	@FormUrlEncoded @POST("/chat/create_chat")
	void createChat(@FieldMap Map<String, String> params, Callback<CreateChatResponse> callback);

	/** Sends the rider's message to the chat's channel (channel_id); answered like createChat. */
	@FormUrlEncoded @POST("/chat/post_message")
	void postChatMessage(@FieldMap Map<String, String> params, Callback<CreateChatResponse> callback);

	/** Pays the rider's unpaid balance (user debt) from their wallet. */
	@FormUrlEncoded @POST("/settle_user_debt")
	void settleUserDebt(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

	/** What the rider's UPI app answered about a ride's payment, for the server to check it. */
	@FormUrlEncoded @POST("/log_upi_response")
	void logUpiResponse(@FieldMap Map<String, String> params, Callback<SettleUserDebt> callback);

}
