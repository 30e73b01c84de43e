/*
 * STAND-IN for the app's API server (rides, dispatch, delivery orders), which cannot be had here.
 * A plain HTTP server on 127.0.0.1 that answers the endpoints the app calls from what they send,
 * keeping its state in memory. Sign-in is a service that is not rebuilt: a phone number signs in
 * with the one-time password the server "sends" (kept in an outbox and printed), and the access
 * token it issues is accepted by the token sign-in afterwards. Dispatch keeps the drivers placed
 * on the map (placeDriver) and the regions (vehicle types with their fares) of one city, and
 * find_a_driver answers with the drivers near the pickup sent. The assigned driver's locations,
 * as the driver's app reports them, are streamed to the rider line by line while the trip to the
 * pickup lasts. The maps web services (place search, geocoding; Google's and the jungle service
 * answer in one form) answer from a list of places given to the stand-in, and the server's cache
 * of maps lookups keeps what the app stores in it. Directions are straight lines between the
 * points sent, timed at the city speed; the fare estimate works a ride's fare out from its
 * region's fares and the route's distance and time. Each rider's saved places (home, work,
 * others) are kept as the app adds them. Each account's wallets start at 0 and hold what is
 * credited to them (creditWallet); a ride request waiting for a driver (createPendingRequest) can
 * be cancelled once; a ride's emergency mode is turned on and off, and its status sent to the
 * rider's emergency contacts (who are not kept here: the sending is only acknowledged); the in-app campaigns given to
 * the stand-in (addCampaign) are availed by a rider once and cancelled only when availed (the
 * sign-in tells of them, with their images as the frames of the campaign button's animation, and
 * find_a_driver tells whether rides are served at the pickup: a driver within 5 km). The
 * tracking log entries the rider's app sends are kept per ride (engagement); a driver's current
 * location is the last one reported (moveDriver), else where they were placed; the points of
 * interest given to the stand-in (addPokestop) are answered within 5 km of the point sent,
 * nearest first. Riders' reports of damage to a rented bike are kept per ride. A rider cancels a
 * ride once, for one of the reasons given with it (cancellationReasonsOf); the rider's name and
 * email are kept and changed, and a logout ends the session of its token; each rider's referral
 * code is made on the first ask, and the users they referred are kept as recorded (recordReferral:
 * one who joined earns the rider the amount); each ride's chat keeps the rider's and the driver's
 * messages (driverSendsChatMessage). Money added to a wallet is paid through a payment gateway, whose
 * stand-in answers unpaid: nothing is added. The documents a profile is verified with are kept
 * with their status, uploaded ones waiting for review. A rental bike's lock status is kept per
 * ride as the app sets it (the lock does at once what it is asked); an online payment of a ride's bill stays unpaid; the rider's locations
 * during a ride, the T20 predictions (one per ride), the Paytm recharges completed (each once),
 * the support tickets and the rides booked ahead (a vehicle type offered, at a later time) are kept as sent; Star's
 * savings meter reads what an account holds. The sign-in's user data is what the stand-in holds
 * for the account: its payment modes, coupons (addCoupon) and emergency contacts (a new account
 * has none of the last two). A ride request (request_ride) waits for a placed driver of its vehicle type to
 * accept it (acceptRequest) until the request's time is up (no driver); a region may ask for a
 * priority tip and show its fare estimate first (setPriorityTip, showFareEstimate);
 * in a region that takes bids (offerBids) drivers bid on the rider's offer (placeBid) and the rider takes or declines a bid; the driver arrives,
 * starts and ends the ride (driverArrived, startRide, endRide), whose fare is worked out from the
 * region's fares, the distance and the time, and paid from the rider's cash wallet as far as it
 * goes (startRide and endRide answer the push the rider is sent); the ride's path since the start
 * (the driver's moves), its new drop, state, summary (what is left to pay online, in the ways the
 * rider's account offers, with reasons to tick with a rating), invoice, tip and rating (feedbackOf)
 * are answered from it; the rider may chat with the driver of each ride; a
 * ride the rider cancelled is no longer the rider's current one. A rider who owes
 * money (addUserDebt) pays it from the wallet before booking again; a UPI payment stays unpaid. The
 * sign-in carries the server's settings for booking rides and, sent from where the rider is, what
 * find_a_driver tells of there; a rider who has not given their name yet is new (the new-user screen
 * and the tutorial come first); it offers the tutorial videos given (addTutorialVideo) and turns on the
 * ride's sounds asked for (playRideSound). The delivery services: the stores' items (a fresh store is stocked
 * with a few) and the vendors with their menus given to the stand-in (addStoreItem, addVendor,
 * addVendorItem), vendors listed within 10 km; a checkout prices the cart sent as things are priced
 * now, with the delivery slots of today and tomorrow, charges, taxes and the rider's coupons
 * (addCoupon); an order is checked against that quote (a price changed since is a mismatch), the
 * slot, the vendor's minimum and a wallet's balance, and kept; online payments (Razorpay, cards,
 * ICICI UPI) are billing: they stay unpaid, the UPI status is pending until its time runs out, and
 * an unpaid order can be cancelled. A coupon may be for one vehicle type (limitCouponToVehicle);
 * a ride request is kept as sent (rideRequestOf). Rentals offer the auto's and the car's packages
 * (from their fares), outstation the car's. The sign-in tells which services a rider has
 * (enableService), their saved places (savePlace) and the payment options offered beyond a new
 * account's (offerPaymentOption). Bike-rental stations (addRentalStation) are offered in a
 * rental region; a ride the rider asked for (rideRequested) waits for a driver as a request does.
 * A region may allow stops on the way (allowMultipleStops): the stops sent with a request or a new
 * drop are kept on the ride and answered with it (stopsOf). The sign-in may offer a saved place near
 * the pickup as it (offerSavedPlacePickup) and request levels, a "no driver" telling the level reached
 * (addRequestLevel); ride summaries tell what a rating is thanked with (setRideEndView).
 * A T20 match on (scheduleT20Match) rides with a driver carry; a Paytm recharge offered
 * (offerPaytmRecharge) comes with the sign-in until completed, which adds it to the Paytm balance;
 * Star plans (offerSubscription) come with the sign-in and show their card at a checkout, where one
 * is added to the order (delivering it free); an
 * order's UPI request runs out unpaid on the bank's word (upiRequestExpired).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import com.google.android.gms.maps.model.LatLng;

import com.mimevo.datastructure.ApplicablePaymentMode;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.MapUtils;

public class ApiServer {

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> outbox = new ConcurrentHashMap<>();       // phone -> OTP sent
	private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>(); // phone -> user
	private final Map<String, String> accessTokens = new ConcurrentHashMap<>(); // token -> phone
	private final Map<Integer, JsonArray> tutorials = new ConcurrentHashMap<>(); // section -> pages
	private final Map<String, PlacedDriver> drivers = new ConcurrentHashMap<>(); // driver id -> where
	private final Map<Integer, JsonObject> regions = new LinkedHashMap<>();      // region id -> region
	private volatile double fareFactor = 1d;
	private final Map<String, List<JsonObject>> driverTracks = new ConcurrentHashMap<>(); // driver id -> locations reported
	private final List<JsonObject> places = new CopyOnWriteArrayList<>();                // the maps services' places
	private final Map<String, JsonArray> autocompleteCache = new ConcurrentHashMap<>();  // input at lat,lng -> predictions
	private final Map<String, JsonObject> geocodeCache = new ConcurrentHashMap<>();      // lat,lng -> address and answer
	private final Map<String, JsonObject> placeDetailCache = new ConcurrentHashMap<>();  // place id -> details answer
	// A location stream holds its thread while it lasts, so requests are served by a pool
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Listens on 127.0.0.1 at the given port (0: any free one) once {@link #start()} is called.
	 */
	public ApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		route("/v4/customer/generate_login_otp", this::generateLoginOtp);
		route("/v4/customer/verify_otp", this::verifyOtp);
		route("/v3/customer/login_using_access_token", this::loginUsingAccessToken);
		route("/get_tutorials", this::getTutorials);
		route("/v2/customer/find_a_driver", this::findADriver);
		tutorials.put(TUTORIAL_SECTION_HOME, pages(
				"Set your pickup", "Move the map to put the pin where the driver should meet you.",
				"Choose your ride", "Pick a vehicle and see its fare before you book.",
				"Track your driver", "Follow the driver on the map until they arrive."));
		addRegion(1, "Auto", 1, 25, 9, 1, 0);
		addRegion(2, "Bike", 2, 15, 5, 0.5, 0);
		addRegion(3, "Car", 3, 50, 14, 1.5, 10);
		server.createContext("/stream_driver_location", this::streamDriverLocation);
		// Google's maps web services answer REQUEST_DENIED without a valid key. These routes read
		// no key at all.
		route("/maps/api/place/autocomplete/json", this::autocomplete);
		route("/maps/api/geocode/json", this::geocode);
		route("/google_cache/get_autocomplete", this::getAutocompleteCache);
		jsonRoute("/google_cache/insert_autocomplete", this::insertAutocomplete);
		route("/google_cache/get_geocode", this::getGeocodeCache);
		jsonRoute("/google_cache/insert_geocode", this::insertGeocode);
		route("/google_cache/get_place_detail", this::getPlaceDetailCache);
		jsonRoute("/google_cache/insert_place_detail", this::insertPlaceDetail);
		route("/maps/api/directions/json", this::directions);
		route("/get_fare_estimate_with_new_drop_location", this::fareEstimate);
		route("/customer/fetch_user_address", this::fetchUserAddress);
		route("/v2/add_home_and_work_address", this::addHomeAndWorkAddress);
		route("/fetch_wallet_balance", this::fetchWalletBalance);
		route("/cancel_the_request", this::cancelTheRequest);
		route("/emergency/alert", this::emergencyAlert);
		route("/emergency/disable", this::disableEmergency);
		route("/emergency/send_ride_status_message", this::sendRideStatusMessage);
		route("/customer/avail_campaign", this::availCampaign);
		route("/customer/cancel_campaign", this::cancelCampaign);
		route("/customer/fetch_ride_log", this::fetchRideLog);
		route("/get_driver_current_location", this::driverCurrentLocation);
		route("/catch_em_all", this::findPokestops);
		multipartRoute("/customer/insert_damage_report", this::insertDamageReport);
		route("/cancel_ride_by_customer", this::cancelRideByCustomer);
		route("/reload_my_profile", this::reloadMyProfile);
		route("/update_user_profile", this::updateUserProfile);
		route("/logout_user", this::logoutUser);
		route("/fetch_customer_referral_info", this::fetchCustomerReferralInfo);
		route("/chat/create_chat", this::createChat);
		route("/chat/post_message", this::postChatMessage);
		route("/topup_customer_jc", params -> addMoney(params, "jugnoo_balance"));
		route("/paytm/wallet/adjust_money", params -> addMoney(params, "paytm_balance"));
		route("/mobikwik/add_money", params -> addMoney(params, "mobikwik_balance"));
		route("/freecharge/add_money", params -> addMoney(params, "freecharge_balance"));
		route("/customer/fetch_documents", this::fetchDocuments);
		multipartRoute("/customer/upload_document", this::uploadDocument);
		route("/app_update_lock_status", this::updateLockStatus);
		route("/app_get_lock_status", this::getLockStatus);
		route("/initiate_ride_end_payment", this::initiateRideEndPayment);
		route("/update_customer_ride_location", this::updateCustomerRideLocation);
		route("/insert_user_T20_prediction", this::insertT20Prediction);
		route("/complete_user_paytm_recharge", this::completePaytmRecharge);
		route("/generate_support_ticket", this::generateSupportTicket);
		route("/get_savings_meter_reading", this::savingsMeterReading);
		route("/insert_pickup_schedule", this::insertPickupSchedule);
		route("/request_ride", this::requestRide);
		route("/v2/customer/get_current_user_status", this::currentUserStatus);
		route("/get_ride_summary", this::rideSummary);
		route("/send_email_invoice", this::sendEmailInvoice);
		route("/rate_the_driver", this::rateTheDriver);
		route("/skip_rating_by_customer", this::skipRating);
		route("/edit_driver_tip", this::editDriverTip);
		route("/settle_user_debt", this::settleUserDebt);
		route("/log_upi_response", this::logUpiResponse);
		route("/get_all_products", this::getAllProducts);
		route("/menus/fetch_vendors", this::fetchVendors);
		route("/menus/vendor_menu", this::vendorMenu);
		for (String service : new String[]{"", "/menus"}) {
			route(service + "/user_checkout_data", this::userCheckoutData);
			route(service + "/place_order", this::placeOrder);
			route(service + "/order_payment_callback", this::orderPaymentCallback);
			route(service + "/icici/payment_status", this::iciciPaymentStatus);
			route(service + "/cancel_order", this::cancelOrder);
		}
		route("/select_the_bid", this::selectTheBid);
		route("/cancel_the_bid", this::cancelTheBid);
		route("/get_ongoing_ride_path", this::ongoingRidePath);
		route("/add_drop_location", this::addDropLocation);
		addStoreItem("fresh", 1, "Tomatoes", "1 kg", 40);
		addStoreItem("fresh", 2, "Milk", "1 l", 60);
		addStoreItem("fresh", 3, "Bread", "400 g", 35);
		addPackages(1);
		addPackages(3);
		server.setExecutor(executor);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		driverTracks.keySet().forEach(this::endDriverTrack);
		executor.shutdown();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * The last one-time password sent to a phone number, as its owner reads it off the SMS.
	 */
	public String otpSentTo(String phoneNo) {
		return outbox.get(phoneNo);
	}

	private JsonObject generateLoginOtp(Map<String, String> params) {
		String phoneNo = params.getOrDefault("phone_no", "");
		if (!phoneNo.matches("\\+?[0-9]{6,15}")) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Please enter a valid phone number");
		}
		String otp = String.format("%04d", random.nextInt(10000));
		outbox.put(phoneNo, otp);
		System.out.println("[api server] SMS to " + phoneNo + ": your one-time password is " + otp);
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("message", "A one-time password was sent to " + phoneNo);
		return answer;
	}

	private JsonObject verifyOtp(Map<String, String> params) {
		String phoneNo = params.getOrDefault("phone_no", "");
		String otp = outbox.get(phoneNo);
		if (otp == null || !otp.equals(params.get("login_otp"))) {
			return failure(ApiResponseFlags.ACTION_FAILED, "The one-time password is not right");
		}
		outbox.remove(phoneNo);
		JsonObject user = accounts.computeIfAbsent(phoneNo, phone -> {
			JsonObject account = new JsonObject();
			account.addProperty("user_id", String.valueOf(accounts.size() + 1));
			account.addProperty("user_identifier", UUID.randomUUID().toString());
			account.addProperty("phone_no", phone);
			account.add("payment_mode_config_data", paymentModes());
			account.add("emergency_contacts", new JsonArray());
			return account;
		});
		String accessToken = UUID.randomUUID().toString().replace("-", "");
		accessTokens.put(accessToken, phoneNo);
		return loginAnswer(user, accessToken, params);
	}

	private JsonObject loginUsingAccessToken(Map<String, String> params) {
		String accessToken = params.getOrDefault("access_token", "");
		String phoneNo = accessTokens.get(accessToken);
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		return loginAnswer(accounts.get(phoneNo), accessToken, params);
	}

	private JsonObject loginAnswer(JsonObject account, String accessToken, Map<String, String> params) {
		JsonObject user = account.deepCopy();
		user.addProperty("access_token", accessToken);
		JsonArray accountCoupons = new JsonArray();
		coupons.getOrDefault(account.get("phone_no").getAsString(), List.of()).forEach(accountCoupons::add);
		user.add("coupons", accountCoupons);
		String phone = account.get("phone_no").getAsString();
		signInFlags.getOrDefault(phone, new JsonObject()).deepCopy().entrySet()
				.forEach(flag -> user.add(flag.getKey(), flag.getValue()));
		if (!subscriptionPlans.isEmpty()) {
			user.addProperty("show_subscriptions", 1);
			JsonObject plans = new JsonObject();
			plans.add("subscriptions", new JsonArray());
			subscriptionPlans.forEach(plans.getAsJsonArray("subscriptions")::add);
			user.add("subscription_data", plans);
		}
		JsonObject recharge = paytmRechargesOffered.get(phone);
		if (recharge != null && !paytmRecharges.contains(recharge.get("transfer_id").getAsString())) {
			user.add("paytm_recharge_info", recharge);
		}
		JsonArray modes = user.getAsJsonArray("payment_mode_config_data");
		for (int option : paymentOptionsOffered.getOrDefault(phone, Set.of())) {
			for (int i = modes.size() - 1; i >= 0; i--) {
				if (modes.get(i).getAsJsonObject().get("payment_option").getAsInt() == option) {
					modes.remove(i);
				}
			}
			JsonObject mode = new JsonObject();
			mode.addProperty("payment_option", option);
			mode.addProperty("enabled", 1);
			if (option == PaymentOption.ICICI_UPI.getOrdinal()) {
				mode.addProperty("display_name", "ICICI UPI");
				mode.addProperty("merchant_vpa", "movex@icici");
				mode.addProperty("hint_text", "Your UPI address, e.g. name@bank");
			}
			modes.add(mode);
		}
		JsonObject autos = new JsonObject();
		autos.addProperty("currency", "INR");
		autos.addProperty("distance_unit", "km");
		rideSettings().entrySet().forEach(setting -> autos.add(setting.getKey(), setting.getValue()));
		// the maps lookups go through the jungle service, with the server's cache of them; places are saved from their hearts
		for (String lookup : new String[]{"geocode", "autocomplete", "directions"}) {
			autos.add("jungle_" + lookup + "_obj", JsonParser.parseString("{enabled: 1}"));
		}
		autos.addProperty("customer_pickup_drop_like_enabled", 1);
		autos.addProperty("ride_feedback_rating_bar", 1);
		autos.addProperty("show_ride_covered_path", 1);
		autos.addProperty("pay_via_upi_enabled", 1);
		autos.addProperty("bid_ride_enabled", bidRides ? 1 : 0);
		autos.addProperty("bid_increment_enabled", bidRides ? 1 : 0);
		autos.addProperty("customer_bid_increment", 10);
		rideSounds.forEach(event -> autos.addProperty("customer_play_sound_ride_" + event, 1));
		if (!tutorialVideos.isEmpty()) {
			JsonObject media = new JsonObject();
			media.addProperty("tutorial_enabled", 1);
			media.add("media_info", new JsonArray());
			tutorialVideos.forEach(media.getAsJsonArray("media_info")::add);
			user.add("media_config", media);
		}
		try {
			ridesOffered(new LatLng(Double.parseDouble(params.getOrDefault("latitude", "")),
					Double.parseDouble(params.getOrDefault("longitude", ""))), false).entrySet()
					.forEach(field -> autos.add(field.getKey(), field.getValue()));
		} catch (NumberFormatException e) {
			// signed in from nowhere known: the rides offered are asked for later
		}
		autos.add("coupons", accountCoupons.deepCopy());
		autos.add("request_levels", requestLevels.deepCopy());
		if (inviteTexts != null) {
			autos.addProperty("send_invite_text", inviteTexts[0]);
			autos.addProperty("send_invite_sub_text", inviteTexts[1]);
			autos.addProperty("referral_deep_index", AppLinkIndex.INVITE_AND_EARN.getOrdinal());
		}
		if (savedPlacePickupDistance >= 0) {
			autos.addProperty("use_saved_place_pickup", 1);
			autos.addProperty("saved_place_max_distance", savedPlacePickupDistance);
		}
		if (!campaigns.isEmpty()) {
			autos.add("campaigns", campaignsOf(phone));
			JsonArray frames = new JsonArray();
			campaigns.values().stream().filter(campaign -> campaign.has("image_url")).forEach(campaign -> frames.add(campaign.get("image_url")));
			JsonObject animation = new JsonObject();
			animation.add("animation_data", new JsonObject());
			animation.getAsJsonObject("animation_data").add("frames", frames);
			autos.add("bottom_animation", animation);
		}
		if (!user.has("user_name")) {
			// a rider who has not given their name yet is new: the profile and the tutorial first
			JsonObject signupTutorial = new JsonObject();
			signupTutorial.addProperty("show_new_user_flow", 1);
			user.add("signup_tutorial", signupTutorial);
			autos.addProperty("customer_tutorial_banner_text", "How to book your first ride");
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.add("user_data", user);
		answer.add("autos", autos);
		return answer;
	}

	private static JsonObject flag(ApiResponseFlags flag) {
		JsonObject answer = new JsonObject();
		answer.addProperty("flag", flag.getOrdinal());
		return answer;
	}

	private static JsonObject failure(ApiResponseFlags flag, String error) {
		JsonObject answer = flag(flag);
		answer.addProperty("error", error);
		return answer;
	}

	/**
	 * Serves an endpoint sent form-encoded or query parameters, with a JSON answer.
	 */
	private void route(String path, Function<Map<String, String>, JsonObject> handler) {
		answer(path, exchange -> handler.apply(formParams(exchange)));
	}

	/**
	 * Serves an endpoint sent a JSON body, with a JSON answer.
	 */
	private void jsonRoute(String path, Function<JsonObject, JsonObject> handler) {
		answer(path, exchange -> handler.apply(JsonParser.parseString(
				new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()));
	}

	/**
	 * Serves an endpoint sent a multipart form (text fields and files), with a JSON answer.
	 */
	private void multipartRoute(String path, Function<Map<String, byte[]>, JsonObject> handler) {
		answer(path, exchange -> handler.apply(multipartParts(exchange)));
	}

	/** The parts of a multipart form by name, each its content as sent. */
	private static Map<String, byte[]> multipartParts(HttpExchange exchange) throws IOException {
		Map<String, byte[]> parts = new HashMap<>();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		// ISO-8859-1 keeps each byte as one char, so files come through whole
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + contentType.substring(at + "boundary=".length()).replace("\"", ""))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static String text(Map<String, byte[]> parts, String name) {
		return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8).trim() : "";
	}

	private interface Handler {
		JsonObject answer(HttpExchange exchange) throws IOException;
	}

	private void answer(String path, Handler handler) {
		server.createContext(path, exchange -> {
			try {
				byte[] body = handler.answer(exchange).toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} finally {
				exchange.close();
			}
		});
	}

	private static Map<String, String> formParams(HttpExchange exchange) throws IOException {
		Map<String, String> params = queryParams(exchange);
		params.putAll(decodeParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		return params;
	}

	private static Map<String, String> queryParams(HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();
		return decodeParams(query == null ? "" : query);
	}

	private static Map<String, String> decodeParams(String form) {
		Map<String, String> params = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/**
	 * The payment modes a new account is offered, in the order the app lists them: cash and the
	 * Razorpay gateway (cards, UPI) enabled, Paytm configured but turned off.
	 */
	private static JsonArray paymentModes() {
		JsonArray modes = new JsonArray();
		PaymentOption[] options = {PaymentOption.CASH, PaymentOption.RAZOR_PAY, PaymentOption.PAYTM};
		int[] enabled = {1, 1, 0};
		for (int i = 0; i < options.length; i++) {
			JsonObject config = new JsonObject();
			config.addProperty("payment_option", options[i].getOrdinal());
			config.addProperty("enabled", enabled[i]);
			if (options[i] == PaymentOption.RAZOR_PAY) {
				config.addProperty("display_name", "Cards, UPI, net banking");
			}
			modes.add(config);
		}
		return modes;
	}

	/** The tutorial of the home screen: how to book a ride. */
	private static final int TUTORIAL_SECTION_HOME = 10;

	/**
	 * The pages of the tutorial of a section of the app; a section without a tutorial has none.
	 */
	private JsonObject getTutorials(Map<String, String> params) {
		int section;
		try {
			section = Integer.parseInt(params.getOrDefault("section", ""));
		} catch (NumberFormatException e) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which tutorial? The section is missing");
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.add("data", tutorials.getOrDefault(section, new JsonArray()).deepCopy());
		return answer;
	}

	/** Tutorial pages from title, text pairs. */
	private static JsonArray pages(String... titlesAndTexts) {
		JsonArray pages = new JsonArray();
		for (int i = 0; i + 1 < titlesAndTexts.length; i += 2) {
			JsonObject page = new JsonObject();
			page.addProperty("title", titlesAndTexts[i]);
			page.addProperty("text", titlesAndTexts[i + 1]);
			pages.add(page);
		}
		return pages;
	}

	private final List<JsonObject> tutorialVideos = new CopyOnWriteArrayList<>(); // the sign-in's media config
	private final Set<String> rideSounds = ConcurrentHashMap.newKeySet();         // ride events the app plays a sound at

	/** A tutorial video (its YouTube id), active or not, offered with the sign-in's media config. */
	public void addTutorialVideo(String videoId, boolean active) {
		JsonObject video = new JsonObject();
		video.addProperty("video_id", videoId);
		video.addProperty("is_active", active);
		tutorialVideos.add(video);
	}

	/** The rider's app plays a sound at a ride's event (accept, arrived, start, end): the sign-in turns it on. */
	public void playRideSound(String event) {
		rideSounds.add(event);
	}

	/** The city the regions are offered in: the stand-in serves one. */
	private static final int CITY = 1;
	/** The operator whose vehicles every region and driver here are. */
	private static final int OPERATOR = 1;
	/** Drivers farther than this (metres) from the pickup are not near it. */
	private static final double NEARBY_RADIUS = 5000d;
	/** The speed (metres a minute, 20 km/h) a driver's ETA is worked out at. */
	private static final double CITY_SPEED = 20000d / 60d;

	private static class PlacedDriver {
		final String id;
		final LatLng latLng;
		final int vehicleType;

		PlacedDriver(String id, LatLng latLng, int vehicleType) {
			this.id = id;
			this.latLng = latLng;
			this.vehicleType = vehicleType;
		}
	}

	/**
	 * Puts a driver of a vehicle type (a region's "vehicle_type") on the map, or moves them there.
	 */
	public void placeDriver(String driverId, double latitude, double longitude, int vehicleType) {
		drivers.put(driverId, new PlacedDriver(driverId, new LatLng(latitude, longitude), vehicleType));
	}

	/** Sets the multiplier on the fares (surge) from now on; 1 leaves them as they are. */
	public void setFareFactor(double fareFactor) {
		this.fareFactor = fareFactor;
	}

	/**
	 * A region whose ride costs the fixed fare, plus so much a kilometre and a minute of the ride,
	 * plus a convenience charge; the confirm screen asks the fare of a ride to a drop (price_breakdown).
	 */
	private void addRegion(int regionId, String name, int vehicleType, double fixedFare, double farePerKm,
			double farePerMin, double convenienceCharge) {
		JsonObject fares = new JsonObject();
		fares.addProperty("currency", "INR");
		fares.addProperty("fare_fixed", fixedFare);
		fares.addProperty("fare_per_km", farePerKm);
		fares.addProperty("fare_per_min", farePerMin);
		fares.addProperty("convenience_charge", convenienceCharge);
		JsonObject region = new JsonObject();
		region.addProperty("region_id", regionId);
		region.addProperty("region_name", name);
		region.addProperty("vehicle_type", vehicleType);
		region.addProperty("ride_type", RideTypeValue.NORMAL.getOrdinal());
		region.addProperty("service_type", ServiceTypeValue.NORMAL.getType());
		region.addProperty("operator_id", OPERATOR);
		region.add("fare_structure", fares);
		region.addProperty("price_breakdown", 1);
		regions.put(regionId, region);
	}

	/**
	 * The drivers near the pickup sent (of every vehicle type: the app shows those of the region
	 * chosen; a region sent must be offered), nearest first with their ETA, and every region with
	 * the ETA of its nearest driver ("" with none near), and the rider's coupons. "show_all=1" leaves
	 * no driver out for being far.
	 */
	private JsonObject findADriver(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		LatLng pickup;
		try {
			pickup = new LatLng(Double.parseDouble(params.getOrDefault("latitude", "")),
					Double.parseDouble(params.getOrDefault("longitude", "")));
		} catch (NumberFormatException e) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Where is the pickup? The location is missing");
		}
		if (params.containsKey("region_id") && !regions.containsKey(Integer.valueOf(params.get("region_id")))) {
			return failure(ApiResponseFlags.ACTION_FAILED, "This vehicle type is not offered here");
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		ridesOffered(pickup, "1".equals(params.get("show_all"))).entrySet()
				.forEach(field -> answer.add(field.getKey(), field.getValue()));
		JsonArray riderCoupons = new JsonArray();
		coupons.getOrDefault(accessTokens.get(params.get("access_token")), List.of()).forEach(riderCoupons::add);
		answer.add("coupons", riderCoupons);
		return answer;
	}

	/**
	 * What find_a_driver tells of a pickup (the sign-in tells it of where the rider signs in): the
	 * drivers near it (every one with showAll), the regions with their nearest driver's ETA, the
	 * services and the city's drawer menu.
	 */
	private JsonObject ridesOffered(LatLng pickup, boolean showAll) {
		List<PlacedDriver> near = new ArrayList<>();
		for (PlacedDriver driver : drivers.values()) {
			if (showAll || MapUtils.distance(pickup, driver.latLng) <= NEARBY_RADIUS) {
				near.add(driver);
			}
		}
		near.sort(Comparator.comparingDouble(driver -> MapUtils.distance(pickup, driver.latLng)));

		JsonArray driversAnswer = new JsonArray();
		for (PlacedDriver driver : near) {
			JsonObject entry = new JsonObject();
			entry.addProperty("driver_id", driver.id);
			entry.addProperty("latitude", driver.latLng.latitude);
			entry.addProperty("longitude", driver.latLng.longitude);
			entry.addProperty("vehicle_type", driver.vehicleType);
			entry.add("region_ids", regionIdsOf(driver.vehicleType));
			entry.addProperty("operator_id", OPERATOR);
			entry.addProperty("eta", eta(pickup, driver));
			driversAnswer.add(entry);
		}
		JsonArray regionsAnswer = new JsonArray();
		for (JsonObject region : regions.values()) {
			JsonObject entry = region.deepCopy();
			String eta = "";
			for (PlacedDriver driver : near) {
				if (region.get("vehicle_type").getAsInt() == driver.vehicleType) {
					eta = eta(pickup, driver);
					break;
				}
			}
			entry.addProperty("eta", eta);
			regionsAnswer.add(entry);
		}

		JsonObject rides = service("Rides", ServiceTypeValue.NORMAL, null);
		rides.addProperty("schedule_available", 1);
		rides.addProperty("price_shown", 1);
		JsonArray serviceTypes = new JsonArray();
		serviceTypes.add(rides);
		JsonArray rentals = new JsonArray(), outstation = new JsonArray();
		for (JsonObject region : regions.values()) {
			if (region.has("packages")) {
				rentals.add(region.get("region_id"));
				if (region.get("vehicle_type").getAsInt() == 3) {
					outstation.add(region.get("region_id"));
				}
			}
		}
		serviceTypes.add(service("Rentals", ServiceTypeValue.RENTAL, rentals));
		serviceTypes.add(service("Outstation", ServiceTypeValue.OUTSTATION, outstation));

		JsonObject answer = new JsonObject();
		answer.add("drivers", driversAnswer);
		answer.add("regions", regionsAnswer);
		answer.add("region_data", JsonParser.parseString("{status: " + (near.isEmpty() ? 0 : 1) + "}"));
		answer.add("service_types", serviceTypes);
		answer.addProperty("fare_factor", fareFactor);
		answer.addProperty("city", CITY);
		answer.add("menu", CITY_MENU);
		return answer;
	}

	private JsonArray regionIdsOf(int vehicleType) {
		JsonArray ids = new JsonArray();
		for (JsonObject region : regions.values()) {
			if (region.get("vehicle_type").getAsInt() == vehicleType) {
				ids.add(region.get("region_id").getAsInt());
			}
		}
		return ids;
	}

	/** Whole minutes, at least 1, for the driver to reach the pickup. */
	private static String eta(LatLng pickup, PlacedDriver driver) {
		return String.valueOf(Math.max(1, (int) Math.ceil(MapUtils.distance(pickup, driver.latLng) / CITY_SPEED)));
	}

	/**
	 * The driver's app reports where the driver is: the open location streams of that driver send
	 * it on.
	 */
	public void moveDriver(String driverId, double latitude, double longitude) {
		JsonObject location = new JsonObject();
		location.addProperty("latitude", latitude);
		location.addProperty("longitude", longitude);
		List<JsonObject> track = driverTracks.computeIfAbsent(driverId, id -> new ArrayList<>());
		synchronized (track) {
			track.add(location);
			track.notifyAll();
		}
		rides.values().stream().filter(ride -> ride.flag == ApiResponseFlags.RIDE_STARTED.getOrdinal() && ride.driver.id.equals(driverId))
				.forEach(ride -> ride.path.add(new LatLng(latitude, longitude)));
	}

	/**
	 * The driver's trip to the pickup is over: the driver's open location streams end.
	 */
	public void endDriverTrack(String driverId) {
		List<JsonObject> track = driverTracks.remove(driverId);
		if (track != null) {
			synchronized (track) {
				track.notifyAll();
			}
		}
	}

	/**
	 * Streams the driver's locations as lines of JSON: a status line, the last known location,
	 * then each new one as it is reported, until the trip ends. A driver with no trip is not found.
	 */
	private void streamDriverLocation(HttpExchange exchange) throws IOException {
		try {
			String driverId = queryParams(exchange).getOrDefault("driver_id", "");
			List<JsonObject> track = driverTracks.get(driverId);
			if (track == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			writeLine(out, "streaming real time data");
			int sent;
			synchronized (track) {
				sent = Math.max(track.size() - 1, 0);
			}
			while (true) {
				JsonObject location;
				synchronized (track) {
					while (sent == track.size() && driverTracks.get(driverId) == track) {
						track.wait();
					}
					if (sent == track.size()) {
						return;
					}
					location = track.get(sent++);
				}
				writeLine(out, location.toString());
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			exchange.close();
		}
	}

	private static void writeLine(OutputStream out, String line) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/**
	 * A place the maps services know, in the form of their geocoding results.
	 */
	public void addPlace(String placeId, String address, double latitude, double longitude) {
		JsonObject location = new JsonObject();
		location.addProperty("lat", latitude);
		location.addProperty("lng", longitude);
		JsonObject geometry = new JsonObject();
		geometry.add("location", location);
		JsonObject place = new JsonObject();
		place.addProperty("place_id", placeId);
		place.addProperty("formatted_address", address);
		place.add("geometry", geometry);
		places.add(place);
	}

	/**
	 * Place search: the places whose address holds the text typed.
	 */
	private JsonObject autocomplete(Map<String, String> params) {
		// Google's Place Autocomplete answers INVALID_REQUEST when input is missing and ranks its
		// predictions. Here a missing or empty input matches every place. Any address containing
		// the text, in any case, is a prediction, in the order the places were added.
		String input = params.getOrDefault("input", "").toLowerCase(Locale.ROOT);
		JsonArray predictions = new JsonArray();
		for (JsonObject place : places) {
			String address = place.get("formatted_address").getAsString();
			if (address.toLowerCase(Locale.ROOT).contains(input)) {
				JsonObject prediction = new JsonObject();
				prediction.addProperty("description", address);
				prediction.add("place_id", place.get("place_id"));
				predictions.add(prediction);
			}
		}
		JsonObject answer = mapsStatus(predictions);
		answer.add("predictions", predictions);
		return answer;
	}

	/**
	 * Geocoding by place id (that place), or reverse geocoding of "lat,lng" (the places nearest
	 * first).
	 */
	private JsonObject geocode(Map<String, String> params) {
		// Google's reverse geocoding answers addresses at or near the point. Here every known
		// place is a result however far it is, nearest first.
		JsonArray results = new JsonArray();
		if (params.containsKey("place_id")) {
			places.stream().filter(place -> place.get("place_id").getAsString().equals(params.get("place_id")))
					.forEach(results::add);
		} else if (params.containsKey("latlng")) {
			String[] latLng = params.get("latlng").split(",");
			double latitude = Double.parseDouble(latLng[0]);
			double longitude = Double.parseDouble(latLng[1]);
			places.stream().sorted(Comparator.comparingDouble(place -> {
				JsonObject location = place.getAsJsonObject("geometry").getAsJsonObject("location");
				double dLat = location.get("lat").getAsDouble() - latitude;
				double dLng = (location.get("lng").getAsDouble() - longitude) * Math.cos(Math.toRadians(latitude));
				return dLat * dLat + dLng * dLng;
			})).forEach(results::add);
		} else {
			JsonObject answer = new JsonObject();
			answer.addProperty("status", "INVALID_REQUEST");
			answer.addProperty("error_message", "Invalid request. Missing the 'latlng' or 'place_id' parameter.");
			answer.add("results", results);
			return answer;
		}
		JsonObject answer = mapsStatus(results);
		answer.add("results", results);
		return answer;
	}

	private static JsonObject mapsStatus(JsonArray found) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", found.size() > 0 ? "OK" : "ZERO_RESULTS");
		return answer;
	}

	private static String pointKey(String latitude, String longitude) {
		return Double.parseDouble(latitude) + "," + Double.parseDouble(longitude);
	}

	/**
	 * A cache lookup's answer: the entries found under "data", or no "data" when none is stored.
	 */
	private static JsonObject cached(JsonArray entries) {
		if (entries == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Not in the cache");
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.add("data", entries);
		return answer;
	}

	private static JsonArray row(JsonObject entry) {
		if (entry == null) {
			return null;
		}
		JsonArray rows = new JsonArray();
		rows.add(entry);
		return rows;
	}

	private JsonObject getAutocompleteCache(Map<String, String> params) {
		return cached(autocompleteCache.get(params.get("input") + " at "
				+ pointKey(params.get("latitude"), params.get("longitude"))));
	}

	private JsonObject insertAutocomplete(JsonObject insert) {
		autocompleteCache.put(insert.get("input").getAsString() + " at "
						+ pointKey(insert.get("latitude").getAsString(), insert.get("longitude").getAsString()),
				insert.getAsJsonObject("json_data").getAsJsonArray("predictions"));
		return flag(ApiResponseFlags.ACTION_COMPLETE);
	}

	/**
	 * A cached reverse geocoding is answered with its address and the answer as JSON text.
	 */
	private JsonObject getGeocodeCache(Map<String, String> params) {
		return cached(row(geocodeCache.get(pointKey(params.get("latitude"), params.get("longitude")))));
	}

	private JsonObject insertGeocode(JsonObject insert) {
		JsonObject entry = new JsonObject();
		entry.add("address", insert.get("address"));
		entry.addProperty("json_data", insert.get("json_data").toString());
		geocodeCache.put(pointKey(insert.get("latitude").getAsString(), insert.get("longitude").getAsString()), entry);
		return flag(ApiResponseFlags.ACTION_COMPLETE);
	}

	private JsonObject getPlaceDetailCache(Map<String, String> params) {
		return cached(row(placeDetailCache.get(params.getOrDefault("place_id", ""))));
	}

	private JsonObject insertPlaceDetail(JsonObject insert) {
		placeDetailCache.put(insert.get("place_id").getAsString(), insert.getAsJsonObject("json_data"));
		return flag(ApiResponseFlags.ACTION_COMPLETE);
	}

	/**
	 * Directions in the form of Google's: one route from the origin through the waypoints
	 * ("lat,lng|lat,lng") to the destination, a straight leg between each two points, its length
	 * measured on the map and its time at the city speed.
	 */
	private JsonObject directions(Map<String, String> params) {
		// Google's Directions API follows roads and adds an overview_polyline to each route. It
		// gives distance and duration as text as well as value, and answers NOT_FOUND or
		// ZERO_RESULTS when no route is found. Here each leg is one straight step with values only
		// and no polyline, and any parsable points give OK.
		List<LatLng> points = new ArrayList<>();
		try {
			points.add(parseLatLng(params.get("origin")));
			String waypoints = params.getOrDefault("waypoints", "");
			if (!waypoints.isEmpty()) {
				for (String waypoint : waypoints.split("\\|")) {
					points.add(parseLatLng(waypoint));
				}
			}
			points.add(parseLatLng(params.get("destination")));
		} catch (RuntimeException e) {
			JsonObject answer = new JsonObject();
			answer.addProperty("status", "INVALID_REQUEST");
			answer.addProperty("error_message", "Invalid request. Missing or malformed 'origin', 'destination' or 'waypoints'.");
			answer.add("routes", new JsonArray());
			return answer;
		}
		JsonArray legs = new JsonArray();
		for (int i = 1; i < points.size(); i++) {
			double metres = MapUtils.distance(points.get(i - 1), points.get(i));
			JsonObject step = new JsonObject();
			step.add("start_location", location(points.get(i - 1)));
			step.add("end_location", location(points.get(i)));
			JsonArray steps = new JsonArray();
			steps.add(step);
			JsonObject leg = step.deepCopy();
			leg.add("distance", value(Math.round(metres)));
			leg.add("duration", value(Math.round(metres / CITY_SPEED * 60)));
			leg.add("steps", steps);
			legs.add(leg);
		}
		JsonObject route = new JsonObject();
		route.add("legs", legs);
		JsonArray routes = new JsonArray();
		routes.add(route);
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "OK");
		answer.add("routes", routes);
		return answer;
	}

	private static LatLng parseLatLng(String latLng) {
		String[] parts = latLng.split(",");
		return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
	}

	private static JsonObject location(LatLng latLng) {
		JsonObject location = new JsonObject();
		location.addProperty("lat", latLng.latitude);
		location.addProperty("lng", latLng.longitude);
		return location;
	}

	private static JsonObject value(long value) {
		JsonObject entry = new JsonObject();
		entry.addProperty("value", value);
		return entry;
	}

	/** A shared (pool) ride costs this share of the fare of riding alone. */
	private static final double POOL_SHARE = 0.7;
	/** The top of a fare range is for the ride taking this many times the route's time (traffic). */
	private static final double TRAFFIC_TIME_FACTOR = 1.5;
	private final AtomicInteger lastPoolFareId = new AtomicInteger();

	/**
	 * The fare of a ride of the region sent, its distance ("ride_distance", km) and time
	 * ("ride_time", minutes): the region's fixed fare, per-km and per-minute fares, times the fare
	 * factor. A ride alone is answered as a range, from the route's time to the time in traffic; a
	 * shared ride ("is_pooled=1") as one fare, with the id it is offered under.
	 */
	private JsonObject fareEstimate(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		JsonObject region;
		double km, minutes;
		try {
			region = regions.get(Integer.valueOf(params.get("region_id")));
			km = Double.parseDouble(params.get("ride_distance"));
			minutes = Double.parseDouble(params.get("ride_time"));
		} catch (RuntimeException e) {
			return failure(ApiResponseFlags.ACTION_FAILED, "The ride's vehicle type, distance or time is missing");
		}
		if (region == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "This vehicle type is not offered here");
		}
		JsonObject fares = region.getAsJsonObject("fare_structure");
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.add("currency", fares.get("currency"));
		answer.add("convenience_charge", fares.get("convenience_charge"));
		// the stand-in's map has no toll roads
		answer.addProperty("toll_charge", 0);
		if ("1".equals(params.get("is_pooled"))) {
			double alone = fare(fares, km, minutes);
			long shared = Math.round(alone * POOL_SHARE);
			answer.addProperty("fare", shared);
			answer.addProperty("pool_fare_id", lastPoolFareId.incrementAndGet());
			answer.addProperty("text", "You save " + fares.get("currency").getAsString() + " "
					+ Math.round(alone - shared) + " by sharing the ride");
		} else {
			answer.addProperty("fare_min", (long) Math.floor(fare(fares, km, minutes)));
			answer.addProperty("fare_max", (long) Math.ceil(fare(fares, km, minutes * TRAFFIC_TIME_FACTOR)));
		}
		return answer;
	}

	private double fare(JsonObject fares, double km, double minutes) {
		return (fares.get("fare_fixed").getAsDouble() + fares.get("fare_per_km").getAsDouble() * km
				+ fares.get("fare_per_min").getAsDouble() * minutes) * fareFactor;
	}

	private final Map<String, List<JsonObject>> savedAddresses = new ConcurrentHashMap<>(); // phone -> saved places

	/** The rider's saved places: home, work and the others they named. */
	private JsonObject fetchUserAddress(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		JsonArray addresses = new JsonArray();
		savedAddresses.getOrDefault(phoneNo, List.of()).forEach(addresses::add);
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.add("addresses", addresses);
		return answer;
	}

	/**
	 * Saves a place of the rider's (with its address) under its name ("home", "work" or their
	 * own); a name saved again is moved to the new place. Answers all the rider's places.
	 */
	private JsonObject addHomeAndWorkAddress(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		String name = params.getOrDefault("name", "").trim();
		double latitude, longitude;
		try {
			latitude = Double.parseDouble(params.get("latitude"));
			longitude = Double.parseDouble(params.get("longitude"));
		} catch (RuntimeException e) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Where is the place? The location is missing");
		}
		if (name.isEmpty()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Please name the place");
		}
		if (params.getOrDefault("address", "").isEmpty()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which place? Choose it on the map or in the search first");
		}
		savePlace(phoneNo, name, params.getOrDefault("address", ""), latitude, longitude)
				.addProperty("place_id", params.getOrDefault("place_id", ""));
		return fetchUserAddress(params);
	}

	private final Map<String, JsonObject> wallets = new ConcurrentHashMap<>();             // phone -> balance of each wallet
	private final Map<String, String> pendingRequests = new ConcurrentHashMap<>();         // phone -> session id of the request waiting
	private final Map<String, Integer> levelsReached = new ConcurrentHashMap<>();          // phone -> requests in a row no driver took
	private final Set<String> emergencies = ConcurrentHashMap.newKeySet();                 // engagement ids in emergency mode
	private final Map<Integer, JsonObject> campaigns = new ConcurrentHashMap<>();          // campaign id -> campaign
	private final Map<String, Set<Integer>> availedCampaigns = new ConcurrentHashMap<>();  // phone -> campaign ids availed

	/** The wallets of an account ("jugnoo_balance": the app's own cash, and the linked ones): each starts at 0. */
	private JsonObject walletsOf(String phoneNo) {
		return wallets.computeIfAbsent(phoneNo, phone -> {
			JsonObject balances = new JsonObject();
			for (String wallet : new String[]{"jugnoo_balance", "paytm_balance", "mobikwik_balance", "freecharge_balance"}) {
				balances.addProperty(wallet, 0d);
			}
			return balances;
		});
	}

	/**
	 * Money comes into a wallet of the account of a phone number (a recharge, a refund):
	 * "jugnoo_balance", "paytm_balance", "mobikwik_balance" or "freecharge_balance".
	 */
	public void creditWallet(String phoneNo, String wallet, double amount) {
		JsonObject balances = walletsOf(phoneNo);
		synchronized (balances) {
			if (!balances.has(wallet)) {
				throw new IllegalArgumentException("No such wallet: " + wallet);
			}
			balances.addProperty(wallet, balances.get(wallet).getAsDouble() + amount);
		}
	}

	private JsonObject fetchWalletBalance(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		JsonObject balances = walletsOf(phoneNo);
		synchronized (balances) {
			balances.entrySet().forEach(wallet -> answer.add(wallet.getKey(), wallet.getValue()));
		}
		return answer;
	}

	/**
	 * The rider of a phone number asked for a ride, which now waits for a driver; returns its
	 * session id.
	 */
	public String createPendingRequest(String phoneNo) {
		String sessionId = UUID.randomUUID().toString();
		pendingRequests.put(phoneNo, sessionId);
		return sessionId;
	}

	/** Cancels the rider's request sent (by its session id) while it waits for a driver. */
	private JsonObject cancelTheRequest(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		if (!pendingRequests.remove(phoneNo, params.getOrDefault("session_id", ""))) {
			return failure(ApiResponseFlags.ACTION_FAILED, "You have no ride request waiting for a driver");
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("message", "Your ride request has been cancelled");
		return answer;
	}

	/** The rider raised the alarm in a ride: the ride (engagement sent) is in emergency mode. */
	private JsonObject emergencyAlert(Map<String, String> params) {
		return setEmergency(params, true);
	}

	private JsonObject disableEmergency(Map<String, String> params) {
		return setEmergency(params, false);
	}

	/** Why a call about a ride (the engagement sent) is refused; null when it is not. */
	private JsonObject rideCallRefused(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		if (params.getOrDefault("engagement_id", "").isEmpty()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which ride? The engagement is missing");
		}
		return null;
	}

	private JsonObject setEmergency(Map<String, String> params, boolean enable) {
		JsonObject refused = rideCallRefused(params);
		if (refused != null) {
			return refused;
		}
		String engagementId = params.get("engagement_id");
		boolean changed = enable ? emergencies.add(engagementId) : emergencies.remove(engagementId);
		if (!changed) {
			return failure(ApiResponseFlags.ACTION_FAILED, enable ? "Emergency mode is already on for this ride"
					: "Emergency mode is not on for this ride");
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("message", enable ? "Emergency mode is on" : "Emergency mode is off");
		return answer;
	}

	/** The rider sent the status of a ride (the engagement sent) to their emergency contacts. */
	private JsonObject sendRideStatusMessage(Map<String, String> params) {
		JsonObject refused = rideCallRefused(params);
		if (refused != null) {
			return refused;
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("message", "Your ride status has been sent to your emergency contacts");
		return answer;
	}

	/**
	 * An in-app campaign on offer; with an image (its URL and size in pixels) the rider is shown
	 * that when availing it, else its title is shown on the map. imageUrl: null for none.
	 */
	public void addCampaign(int campaignId, String title, String imageUrl, int width, int height) {
		JsonObject campaign = new JsonObject();
		campaign.addProperty("campaign_id", campaignId);
		campaign.addProperty("title", title);
		if (imageUrl != null) {
			campaign.addProperty("image_url", imageUrl);
			campaign.addProperty("width", width);
			campaign.addProperty("height", height);
		}
		campaigns.put(campaignId, campaign);
	}

	/** The campaign on offer to the rider (the first not availed) and the one they availed on the map. */
	private JsonObject campaignsOf(String phoneNo) {
		Set<Integer> availed = availedCampaigns.getOrDefault(phoneNo, Set.of());
		JsonObject state = new JsonObject();
		for (JsonObject campaign : campaigns.values()) {
			String shownAs = availed.contains(campaign.get("campaign_id").getAsInt()) ? "map_campaign" : "current_campaign";
			if (!state.has(shownAs)) {
				state.add(shownAs, shownCampaign(campaign));
			}
		}
		return state;
	}

	private static JsonObject shownCampaign(JsonObject campaign) {
		JsonObject shown = new JsonObject();
		shown.add("campaign_id", campaign.get("campaign_id"));
		shown.add("title", campaign.get("title"));
		return shown;
	}

	/** The rider avails the campaign sent, once: it becomes their campaign on the map. */
	private JsonObject availCampaign(Map<String, String> params) {
		return changeCampaign(params, true);
	}

	/** The rider cancels the campaign sent, which they availed; it is on offer to them again. */
	private JsonObject cancelCampaign(Map<String, String> params) {
		return changeCampaign(params, false);
	}

	private JsonObject changeCampaign(Map<String, String> params, boolean avail) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		JsonObject campaign;
		try {
			campaign = campaigns.get(Integer.parseInt(params.getOrDefault("campaign_id", "")));
		} catch (NumberFormatException e) {
			campaign = null;
		}
		if (campaign == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "There is no such offer");
		}
		Set<Integer> availed = availedCampaigns.computeIfAbsent(phoneNo, phone -> ConcurrentHashMap.newKeySet());
		int campaignId = campaign.get("campaign_id").getAsInt();
		if (avail ? !availed.add(campaignId) : !availed.remove(campaignId)) {
			return failure(ApiResponseFlags.ACTION_FAILED, avail ? "You have already availed this offer"
					: "You have not availed this offer");
		}
		JsonObject shown = shownCampaign(campaign);
		JsonObject state = new JsonObject();
		state.add("current_campaign", shown);
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		if (avail) {
			state.add("map_campaign", shown);
			for (String image : new String[]{"image_url", "width", "height"}) {
				if (campaign.has(image)) {
					answer.add(image, campaign.get(image));
				}
			}
		}
		answer.add("campaigns", state);
		answer.addProperty("message", (avail ? "You have availed " : "You have cancelled ") + campaign.get("title").getAsString());
		return answer;
	}

	private final Map<String, List<JsonObject>> trackingLogs = new ConcurrentHashMap<>(); // engagement id -> entries taken
	private final List<JsonObject> pokestops = new CopyOnWriteArrayList<>();              // points of interest

	/** Takes the tracking log entries the rider's app sends for a ride ("logs": a JSON array). */
	private JsonObject fetchRideLog(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		String engagementId = params.getOrDefault("engagement_id", "");
		JsonArray entries;
		try {
			entries = JsonParser.parseString(params.getOrDefault("logs", "")).getAsJsonArray();
		} catch (RuntimeException e) {
			entries = null;
		}
		if (engagementId.isEmpty() || entries == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which ride, which entries? The engagement or the logs are missing");
		}
		List<JsonObject> kept = trackingLogs.computeIfAbsent(engagementId, id -> new CopyOnWriteArrayList<>());
		entries.forEach(entry -> kept.add(entry.getAsJsonObject()));
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("message", "Ride log saved");
		return answer;
	}

	/** The tracking log entries taken for a ride, in the order they came. */
	public List<JsonObject> trackingLogOf(String engagementId) {
		return new ArrayList<>(trackingLogs.getOrDefault(engagementId, List.of()));
	}

	/**
	 * Where the driver sent is: the last location their app reported, else where they were placed,
	 * with the ETA to the pickup sent.
	 */
	private JsonObject driverCurrentLocation(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		String driverId = params.getOrDefault("driver_id", "");
		LatLng latLng = drivers.containsKey(driverId) ? drivers.get(driverId).latLng : null;
		List<JsonObject> track = driverTracks.get(driverId);
		if (track != null) {
			synchronized (track) {
				if (!track.isEmpty()) {
					JsonObject last = track.get(track.size() - 1);
					latLng = new LatLng(last.get("latitude").getAsDouble(), last.get("longitude").getAsDouble());
				}
			}
		}
		if (latLng == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "No such driver");
		}
		JsonObject answer = flag(ApiResponseFlags.DRIVER_LOCATION);
		answer.addProperty("latitude", latLng.latitude);
		answer.addProperty("longitude", latLng.longitude);
		try {
			LatLng pickup = new LatLng(Double.parseDouble(params.get("pickup_latitude")), Double.parseDouble(params.get("pickup_longitude")));
			answer.addProperty("eta", eta(pickup, new PlacedDriver(driverId, latLng, 0)));
		} catch (RuntimeException e) {
			// no pickup sent: no ETA
		}
		return answer;
	}

	/** A point of interest on the map, answered to riders near it. */
	public void addPokestop(String id, String name, double latitude, double longitude) {
		JsonObject pokestop = new JsonObject();
		pokestop.addProperty("id", id);
		pokestop.addProperty("name", name);
		pokestop.addProperty("latitude", latitude);
		pokestop.addProperty("longitude", longitude);
		pokestops.add(pokestop);
	}

	/** The points of interest within 5 km of the point sent, nearest first. */
	private JsonObject findPokestops(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		LatLng centre;
		try {
			centre = new LatLng(Double.parseDouble(params.get("latitude")), Double.parseDouble(params.get("longitude")));
		} catch (RuntimeException e) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Where? The location is missing");
		}
		Function<JsonObject, Double> distance = pokestop -> MapUtils.distance(centre,
				new LatLng(pokestop.get("latitude").getAsDouble(), pokestop.get("longitude").getAsDouble()));
		JsonArray near = new JsonArray();
		pokestops.stream().filter(pokestop -> distance.apply(pokestop) <= NEARBY_RADIUS)
				.sorted(Comparator.comparing(distance)).forEach(near::add);
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.add("pokestops", near);
		return answer;
	}

	private final Map<String, List<JsonObject>> damageReports = new ConcurrentHashMap<>(); // engagement id -> reports taken

	/**
	 * Takes a rider's report of damage to the bike of a rental ride (engagement sent): what is
	 * damaged ("description") and, if sent, a photo ("image").
	 */
	private JsonObject insertDamageReport(Map<String, byte[]> parts) {
		if (!accessTokens.containsKey(text(parts, "access_token"))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		String engagementId = text(parts, "engagement_id");
		String description = text(parts, "description");
		if (engagementId.isEmpty() || description.isEmpty()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which ride, what damage? The engagement or the description is missing");
		}
		JsonObject report = new JsonObject();
		report.addProperty("description", description);
		report.addProperty("image_bytes", parts.containsKey("image") ? parts.get("image").length : 0);
		damageReports.computeIfAbsent(engagementId, id -> new CopyOnWriteArrayList<>()).add(report);
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("message", "Thank you, the damage has been reported");
		return answer;
	}

	/** The damage reports taken for a ride, in the order they came: description and photo size ("image_bytes", 0 for none). */
	public List<JsonObject> damageReportsOf(String engagementId) {
		return new ArrayList<>(damageReports.getOrDefault(engagementId, List.of()));
	}

	private static JsonObject sessionExpired() {
		return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
	}

	private final Map<String, JsonArray> rideCancellationReasons = new ConcurrentHashMap<>(); // engagement id -> reasons given with it
	private final Map<String, String> customerCancellations = new ConcurrentHashMap<>();      // engagement id -> reason the rider cancelled for

	/**
	 * The reasons the rider may cancel a ride (engagement) for, as given with the ride
	 * ("cancellation_reasons" of its answer); they are kept with the ride.
	 */
	public JsonArray cancellationReasonsOf(String engagementId) {
		return rideCancellationReasons.computeIfAbsent(engagementId, id -> {
			JsonArray reasons = new JsonArray();
			for (String reason : new String[]{"Driver is taking too long", "Driver asked me to cancel",
					"I changed my plans", "I booked another ride"}) {
				reasons.add(reason);
			}
			return reasons;
		}).deepCopy();
	}

	/** The reason the rider cancelled a ride (engagement) for; null when they did not. */
	public String cancelledByCustomer(String engagementId) {
		return customerCancellations.get(engagementId);
	}

	/** The rider cancels a ride (engagement) for one of the reasons given with it, once. */
	private JsonObject cancelRideByCustomer(Map<String, String> params) {
		JsonObject refused = rideCallRefused(params);
		if (refused != null) {
			return refused;
		}
		String engagementId = params.get("engagement_id");
		JsonArray reasons = rideCancellationReasons.get(engagementId);
		String reason = params.getOrDefault("reasons", "");
		if (reasons == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "There is no such ride");
		}
		if (!reasons.contains(new JsonPrimitive(reason))) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Please choose why you cancel the ride");
		}
		if (customerCancellations.putIfAbsent(engagementId, reason) != null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "This ride has been cancelled already");
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("message", "Your ride has been cancelled");
		return answer;
	}

	/** The rider's profile as the server holds it: name, email and phone number. */
	private JsonObject reloadMyProfile(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return sessionExpired();
		}
		JsonObject account = accounts.get(phoneNo);
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		synchronized (account) {
			answer.addProperty("user_name", account.has("user_name") ? account.get("user_name").getAsString() : "");
			answer.addProperty("user_email", account.has("user_email") ? account.get("user_email").getAsString() : "");
		}
		answer.addProperty("phone_no", phoneNo);
		return answer;
	}

	/** Changes the rider's name (not empty) and email (empty, or an address); answers the profile. */
	private JsonObject updateUserProfile(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return sessionExpired();
		}
		String name = params.getOrDefault("updated_user_name", "").trim();
		String email = params.getOrDefault("updated_user_email", "").trim();
		if (name.isEmpty()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Please enter your name");
		}
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Please enter a valid email address");
		}
		JsonObject account = accounts.get(phoneNo);
		synchronized (account) {
			account.addProperty("user_name", name);
			account.addProperty("user_email", email);
		}
		JsonObject answer = reloadMyProfile(params);
		answer.addProperty("message", "Your profile has been updated");
		return answer;
	}

	/** Ends the session of the access token sent: it is accepted no more. */
	private JsonObject logoutUser(Map<String, String> params) {
		if (accessTokens.remove(params.getOrDefault("access_token", "")) == null) {
			return sessionExpired();
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("message", "You have been logged out");
		return answer;
	}

	private final Map<String, JsonObject> referrals = new ConcurrentHashMap<>(); // phone -> transactions, referred users

	/**
	 * A user the rider referred (phone): one who joined at that time (UTC "yyyy-MM-dd HH:mm:ss")
	 * earned the rider the amount, a pending one (no time) nothing yet.
	 */
	public void recordReferral(String phoneNo, String name, double amount, String when) {
		JsonObject earnings = referrals.computeIfAbsent(phoneNo,
				phone -> JsonParser.parseString("{transactions: [], referred_users: []}").getAsJsonObject());
		JsonObject user = new JsonObject();
		user.addProperty("name", name);
		user.addProperty("date", when);
		user.addProperty("amount", when == null ? 0 : amount);
		synchronized (earnings) {
			earnings.getAsJsonArray("referred_users").add(user);
			if (when != null) {
				JsonObject earned = new JsonObject();
				earned.addProperty("text", name + " joined with your code");
				earned.addProperty("date", when);
				earned.addProperty("amount", amount);
				earnings.getAsJsonArray("transactions").add(earned);
			}
		}
	}

	/**
	 * The rider's referral code, made on the first ask and kept, with the text to invite others with
	 * it, and what the rider's referrals earned (recordReferral).
	 */
	private JsonObject fetchCustomerReferralInfo(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return sessionExpired();
		}
		JsonObject account = accounts.get(phoneNo);
		String code;
		synchronized (account) {
			if (!account.has("referral_code")) {
				account.addProperty("referral_code", "RIDE" + account.get("user_id").getAsString()
						+ Integer.toString(random.nextInt(36 * 36), 36).toUpperCase(Locale.ROOT));
			}
			code = account.get("referral_code").getAsString();
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("referral_code", code);
		answer.addProperty("share_text", "Sign up with my referral code " + code + " and get a discount on your first ride.");
		JsonObject earnings = referrals.get(phoneNo);
		if (earnings != null) {
			synchronized (earnings) {
				earnings.entrySet().forEach(list -> answer.add(list.getKey(), list.getValue().deepCopy()));
			}
		}
		return answer;
	}

	private final Map<String, JsonObject> chats = new ConcurrentHashMap<>();      // engagement id -> chat (channel id, messages)
	private final Map<String, String> chatChannels = new ConcurrentHashMap<>();   // channel id -> engagement id

	private JsonObject chatOf(String engagementId) {
		return chats.computeIfAbsent(engagementId, id -> {
			JsonObject chat = new JsonObject();
			chat.addProperty("channel_id", UUID.randomUUID().toString());
			chat.add("messages", new JsonArray());
			chatChannels.put(chat.get("channel_id").getAsString(), id);
			return chat;
		});
	}

	private static void addChatMessage(JsonObject chat, String from, String message) {
		JsonObject entry = new JsonObject();
		entry.addProperty("from", from);
		entry.addProperty("message", message);
		synchronized (chat) {
			chat.getAsJsonArray("messages").add(entry);
		}
	}

	private static JsonObject chatAnswer(JsonObject chat) {
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		synchronized (chat) {
			chat.entrySet().forEach(entry -> answer.add(entry.getKey(), entry.getValue().deepCopy()));
		}
		return answer;
	}

	/** The driver of a ride (engagement) writes to the rider in the ride's chat. */
	public void driverSendsChatMessage(String engagementId, String message) {
		addChatMessage(chatOf(engagementId), "driver", message);
	}

	/** The chat of the ride sent with its driver, opened on the first ask: its channel and messages. */
	private JsonObject createChat(Map<String, String> params) {
		JsonObject refused = rideCallRefused(params);
		return refused != null ? refused : chatAnswer(chatOf(params.get("engagement_id")));
	}

	/** The rider's message in the chat of the channel sent; answers the chat. */
	private JsonObject postChatMessage(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return sessionExpired();
		}
		String engagementId = chatChannels.get(params.getOrDefault("channel_id", ""));
		String message = params.getOrDefault("message", "").trim();
		if (engagementId == null || message.isEmpty()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which chat, what message? The channel or the message is missing");
		}
		JsonObject chat = chats.get(engagementId);
		addChatMessage(chat, "customer", message);
		return chatAnswer(chat);
	}

	/**
	 * Money to add to a wallet of the rider is paid through a payment gateway; the gateway's
	 * stand-in answers every payment unpaid, so nothing is added and the balance is answered as it is.
	 */
	private JsonObject addMoney(Map<String, String> params, String wallet) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return sessionExpired();
		}
		String amount = params.getOrDefault("amount", "").trim();
		boolean above0;
		try {
			above0 = Double.parseDouble(amount) > 0;
		} catch (NumberFormatException e) {
			above0 = false;
		}
		if (!above0) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Please enter an amount above zero");
		}
		JsonObject answer = failure(ApiResponseFlags.ACTION_FAILED,
				"The payment of " + amount + " was not completed, so no money was added");
		JsonObject balances = walletsOf(phoneNo);
		synchronized (balances) {
			answer.add("balance", balances.get(wallet));
		}
		return answer;
	}

	/** The documents a rider's profile is verified with: doc_type_num -> name. */
	private static final String[] DOCUMENT_TYPES = {"", "Government ID", "Photo of yourself"};
	/** Status of a document uploaded and waiting for review (0: not uploaded, 1: rejected). */
	private static final int DOCUMENT_UPLOADED = 2;
	private final Map<String, int[]> documentStatuses = new ConcurrentHashMap<>(); // phone -> status by doc_type_num

	/** The documents the rider's profile is verified with, each with its status. */
	private JsonObject fetchDocuments(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return sessionExpired();
		}
		int[] statuses = documentStatuses.computeIfAbsent(phoneNo, phone -> new int[DOCUMENT_TYPES.length]);
		JsonArray documents = new JsonArray();
		for (int docType = 1; docType < DOCUMENT_TYPES.length; docType++) {
			JsonObject document = new JsonObject();
			document.addProperty("doc_type_num", docType);
			document.addProperty("doc_type_text", DOCUMENT_TYPES[docType]);
			document.addProperty("status", statuses[docType]);
			documents.add(document);
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.add("documents", documents);
		return answer;
	}

	/** Takes the photo ("image") of a document (doc_type_num): it waits for review. */
	private JsonObject uploadDocument(Map<String, byte[]> parts) {
		String phoneNo = accessTokens.get(text(parts, "access_token"));
		if (phoneNo == null) {
			return sessionExpired();
		}
		int docType;
		try {
			docType = Integer.parseInt(text(parts, "doc_type_num"));
		} catch (NumberFormatException e) {
			docType = 0;
		}
		if (docType < 1 || docType >= DOCUMENT_TYPES.length || !parts.containsKey("image") || parts.get("image").length == 0) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which document? The document or its photo is missing");
		}
		documentStatuses.computeIfAbsent(phoneNo, phone -> new int[DOCUMENT_TYPES.length])[docType] = DOCUMENT_UPLOADED;
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("message", DOCUMENT_TYPES[docType] + " uploaded, it will be reviewed soon");
		return answer;
	}

	private final Map<String, Integer> lockStatuses = new ConcurrentHashMap<>();            // engagement id -> bike lock status
	private final Map<String, JsonObject> riderLocations = new ConcurrentHashMap<>();       // engagement id -> rider's last location
	private final Map<String, String> t20Predictions = new ConcurrentHashMap<>();           // engagement id -> team predicted
	private final Set<String> paytmRecharges = ConcurrentHashMap.newKeySet();               // transfer ids completed
	private final List<JsonObject> supportTickets = new CopyOnWriteArrayList<>();           // tickets raised
	private final List<JsonObject> pickupSchedules = new CopyOnWriteArrayList<>();          // rides booked ahead

	/** The account of the access token sent; null for none (the caller answers the session expired). */
	private JsonObject accountOf(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		return phoneNo == null ? null : accounts.get(phoneNo);
	}

	private static JsonObject done(String message) {
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("message", message);
		return answer;
	}

	/** A rental ride's bike locked or unlocked ("lock_status") from the app. */
	private JsonObject updateLockStatus(Map<String, String> params) {
		if (accountOf(params) == null) {
			return sessionExpired();
		}
		String engagementId = params.getOrDefault("engagement_id", "");
		try {
			// the bike's lock does as it is asked at once: locked, unlocked, locked for the ride's end
			int asked = Integer.parseInt(params.get("lock_status"));
			lockStatuses.put(engagementId, asked == GpsLockStatus.REQ_LOCK.getOrdinal() ? GpsLockStatus.LOCK.getOrdinal()
					: asked == GpsLockStatus.REQ_UNLOCK.getOrdinal() ? GpsLockStatus.UNLOCK.getOrdinal()
					: asked == GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal() ? GpsLockStatus.END_RIDE_LOCK.getOrdinal() : asked);
		} catch (RuntimeException e) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which ride, what lock status? They are missing");
		}
		return done("The bike's lock is updated");
	}

	/** The bike's lock status last set for the ride; the ride not known to be locked or unlocked fails. */
	private JsonObject getLockStatus(Map<String, String> params) {
		if (accountOf(params) == null) {
			return sessionExpired();
		}
		Integer status = lockStatuses.get(params.getOrDefault("engagement_id", ""));
		if (status == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "No lock status for this ride");
		}
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("lock_status", status);
		return answer;
	}

	/** The payment gateway is not reachable here: an online payment of a ride's bill stays unpaid. */
	private JsonObject initiateRideEndPayment(Map<String, String> params) {
		if (accountOf(params) == null) {
			return sessionExpired();
		}
		if (params.getOrDefault("engagement_id", "").isEmpty()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which ride? The engagement is missing");
		}
		JsonObject answer = flag(ApiResponseFlags.SHOW_MESSAGE);
		answer.addProperty("message", "The payment could not be made: the ride is still unpaid");
		return answer;
	}

	/** The rider's location during a ride, kept per ride. */
	private JsonObject updateCustomerRideLocation(Map<String, String> params) {
		if (accountOf(params) == null) {
			return sessionExpired();
		}
		JsonObject location = new JsonObject();
		try {
			location.addProperty("latitude", Double.parseDouble(params.get("latitude")));
			location.addProperty("longitude", Double.parseDouble(params.get("longitude")));
		} catch (RuntimeException e) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Where? The location is missing");
		}
		riderLocations.put(params.getOrDefault("engagement_id", ""), location);
		return flag(ApiResponseFlags.ACTION_COMPLETE);
	}

	/** The rider's last location sent during a ride; null for none. */
	public JsonObject riderLocationOf(String engagementId) {
		return riderLocations.get(engagementId);
	}

	/** One T20 prediction per ride. */
	private JsonObject insertT20Prediction(Map<String, String> params) {
		if (accountOf(params) == null) {
			return sessionExpired();
		}
		String engagementId = params.getOrDefault("engagement_id", "");
		String teamId = params.getOrDefault("team_id", "");
		if (teamId.isEmpty()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which team? It is missing");
		}
		if (t20Predictions.putIfAbsent(engagementId, teamId) != null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "You have already made your prediction for this ride");
		}
		return done("Your prediction is in. Good luck!");
	}

	/** A Paytm recharge offered to the rider, completed once. */
	private JsonObject completePaytmRecharge(Map<String, String> params) {
		if (accountOf(params) == null) {
			return sessionExpired();
		}
		String transferId = params.getOrDefault("transfer_id", "");
		if (transferId.isEmpty()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which recharge? The transfer is missing");
		}
		String phoneNo = accessTokens.get(params.get("access_token"));
		JsonObject offered = paytmRechargesOffered.get(phoneNo);
		if (offered == null || !offered.get("transfer_id").getAsString().equals(transferId)) {
			return failure(ApiResponseFlags.ACTION_FAILED, "No such recharge");
		}
		if (!paytmRecharges.add(transferId)) {
			return failure(ApiResponseFlags.ACTION_FAILED, "This recharge is already complete");
		}
		creditWallet(phoneNo, "paytm_balance", offered.get("amount").getAsDouble());
		return done("The recharge is complete");
	}

	/** A support ticket with the rider's words, numbered in the order they came. */
	private JsonObject generateSupportTicket(Map<String, String> params) {
		JsonObject account = accountOf(params);
		if (account == null) {
			return sessionExpired();
		}
		String text = params.getOrDefault("ticket_text", "").trim();
		if (text.isEmpty()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Please tell us what went wrong");
		}
		JsonObject ticket = new JsonObject();
		ticket.addProperty("user_id", account.get("user_id").getAsString());
		ticket.addProperty("engagement_id", params.getOrDefault("engagement_id", ""));
		ticket.addProperty("text", text);
		supportTickets.add(ticket);
		return done("Ticket #" + supportTickets.size() + " is raised. We will get back to you soon");
	}

	/** The support tickets raised, in order. */
	public List<JsonObject> supportTickets() {
		return new ArrayList<>(supportTickets);
	}

	/** What Star has saved the rider: kept on the account ("star_savings"); without Star, none. */
	private JsonObject savingsMeterReading(Map<String, String> params) {
		JsonObject account = accountOf(params);
		if (account == null) {
			return sessionExpired();
		}
		if (!account.has("star_savings")) {
			return failure(ApiResponseFlags.ACTION_FAILED, "You are not a Star member yet");
		}
		return done("Star has saved you INR " + account.get("star_savings").getAsString() + " so far");
	}

	/** A ride booked ahead: the pickup, a time later than now ("yyyy-MM-dd HH:mm:ss") and a vehicle type offered. */
	private JsonObject insertPickupSchedule(Map<String, String> params) {
		JsonObject account = accountOf(params);
		if (account == null) {
			return sessionExpired();
		}
		java.time.LocalDateTime pickupTime;
		try {
			Double.parseDouble(params.get("latitude"));
			Double.parseDouble(params.get("longitude"));
			pickupTime = java.time.LocalDateTime.parse(params.get("pickup_time").replace(' ', 'T'));
		} catch (RuntimeException e) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Where and when? The pickup or its time is missing");
		}
		JsonObject region = regions.get(Integer.valueOf(params.getOrDefault("region_id", "0")));
		if (region == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "This vehicle type is not offered here");
		}
		if (!pickupTime.isAfter(java.time.LocalDateTime.now())) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Please choose a pickup time later than now");
		}
		JsonObject schedule = new JsonObject();
		params.forEach(schedule::addProperty);
		schedule.remove("access_token");
		schedule.addProperty("user_id", account.get("user_id").getAsString());
		pickupSchedules.add(schedule);
		return done("Your " + region.get("region_name").getAsString() + " ride is scheduled for " + params.get("pickup_time"));
	}

	/** A ride request, from the rider's asking to the ride's end; its state is a flag of the answers. */
	private static class Ride {
		final String sessionId;
		final String phoneNo;
		final LatLng pickup;
		final String pickupAddress;
		volatile LatLng drop;
		volatile String dropAddress;
		/** The stops on the way to the drop, in order (latitude, longitude, address, status: 1 reached). */
		volatile JsonArray stops = new JsonArray();
		final JsonObject region;
		final int paymentMode;
		final long requestedAt = System.currentTimeMillis();
		/** ASSIGNING_DRIVERS, NO_DRIVERS_AVAILABLE, RIDE_ACCEPTED, RIDE_ARRIVED, RIDE_STARTED or RIDE_ENDED. */
		volatile int flag = ApiResponseFlags.ASSIGNING_DRIVERS.getOrdinal();
		/** The level the request had reached when no driver took it: the rider's requests in a row no driver took, less one. */
		volatile int requestLevel;
		volatile String engagementId = "";
		volatile PlacedDriver driver;
		volatile long startedAt;
		volatile double distanceKm, minutes, fare, paidFromWallet, tip;
		/** The rental or outstation package the ride was booked at (its fare, hours and km); null for a ride. */
		volatile JsonObject rentalPackage;
		/** Rated or rating skipped: the ride is over for the rider. */
		volatile boolean feedbackDone;
		/** The rating given (stars, reasons ticked: review), or "skipped". */
		volatile String feedback;
		/** Where the driver went since the start, in order. */
		final List<LatLng> path = new CopyOnWriteArrayList<>();

		Ride(String sessionId, String phoneNo, LatLng pickup, String pickupAddress, LatLng drop, String dropAddress,
				JsonObject region, int paymentMode) {
			this.sessionId = sessionId;
			this.phoneNo = phoneNo;
			this.pickup = pickup;
			this.pickupAddress = pickupAddress;
			this.drop = drop;
			this.dropAddress = dropAddress;
			this.region = region;
			this.paymentMode = paymentMode;
		}

		String currency() {
			return region.getAsJsonObject("fare_structure").get("currency").getAsString();
		}
	}

	private final Map<String, Ride> rides = new ConcurrentHashMap<>();                  // session id -> ride
	private final Map<String, Double> debts = new ConcurrentHashMap<>();                // phone -> unpaid balance
	private final Map<String, JsonObject> driverDetails = new ConcurrentHashMap<>();    // driver id -> name, phone, car, rating
	private final AtomicInteger lastEngagementId = new AtomicInteger(1000);
	/** How long a request waits for a driver before no driver has accepted it. */
	private volatile long requestTimeoutMillis = 120_000;

	public void setRequestTimeout(long millis) {
		requestTimeoutMillis = millis;
	}

	/** Who a placed driver is, as the rider is shown them once they accept. */
	public void describeDriver(String driverId, String name, String phoneNo, String carNumber, String rating) {
		JsonObject details = new JsonObject();
		details.addProperty("user_name", name);
		details.addProperty("phone_no", phoneNo);
		details.addProperty("driver_car_no", carNumber);
		details.addProperty("rating", rating);
		driverDetails.put(driverId, details);
	}

	/** The rider of a phone number owes this much more (a cancellation charge, an unpaid fare). */
	public void addUserDebt(String phoneNo, double amount) {
		debts.merge(phoneNo, amount, Double::sum);
	}

	/**
	 * The driver accepts the oldest request waiting for their vehicle type within 5 km of them;
	 * returns the ride's engagement id.
	 */
	public String acceptRequest(String driverId) {
		PlacedDriver driver = drivers.get(driverId);
		if (driver == null) {
			throw new IllegalArgumentException("No such driver: " + driverId);
		}
		return assign(requestFor(driver), driver, String.valueOf(lastEngagementId.incrementAndGet()));
	}

	/** The oldest request waiting for the driver's vehicle type within 5 km of them. */
	private Ride requestFor(PlacedDriver driver) {
		return pendingRequests.entrySet().stream().map(waiting -> rides.get(waiting.getValue()))
				.filter(waiting -> waiting != null && isWaiting(waiting)
						&& waiting.region.get("vehicle_type").getAsInt() == driver.vehicleType
						&& MapUtils.distance(waiting.pickup, driver.latLng) <= NEARBY_RADIUS)
				.min(Comparator.comparingLong(waiting -> waiting.requestedAt))
				.orElseThrow(() -> new IllegalStateException("No request waits for driver " + driver.id));
	}

	/** The driver takes the waiting ride under the engagement id; returns it. */
	private String assign(Ride ride, PlacedDriver driver, String engagementId) {
		pendingRequests.remove(ride.phoneNo, ride.sessionId);
		levelsReached.remove(ride.phoneNo);
		ride.driver = driver;
		ride.engagementId = engagementId;
		ride.flag = ApiResponseFlags.RIDE_ACCEPTED.getOrdinal();
		moveDriver(driver.id, driver.latLng.latitude, driver.latLng.longitude);
		return ride.engagementId;
	}

	/** The driver of the ride has reached the pickup; returns the push the rider is sent. */
	public String driverArrived(String engagementId) {
		rideInState(engagementId, ApiResponseFlags.RIDE_ACCEPTED).flag = ApiResponseFlags.RIDE_ARRIVED.getOrdinal();
		JsonObject push = message(ApiResponseFlags.RIDE_ARRIVED, "Your driver has arrived");
		push.addProperty("engagement_id", engagementId);
		return push.toString();
	}

	/** The driver starts the ride: the trip to the pickup is over; returns the push the rider is sent. */
	public String startRide(String engagementId) {
		Ride ride = rideInState(engagementId, ApiResponseFlags.RIDE_ARRIVED);
		ride.startedAt = System.currentTimeMillis();
		ride.path.add(ride.pickup);
		ride.flag = ApiResponseFlags.RIDE_STARTED.getOrdinal();
		endDriverTrack(ride.driver.id);
		JsonObject push = message(ApiResponseFlags.RIDE_STARTED, "Your ride has started");
		push.addProperty("engagement_id", engagementId);
		return push.toString();
	}

	/**
	 * The driver ends the ride after the distance their meter measured: the fare is the region's
	 * fixed, per-km and per-minute fares (the minutes since the start) times the fare factor, plus
	 * the convenience charge, in whole units (a rental's or outstation's: its package's fare, then its
	 * per-km and per-minute fares beyond its km and hours); the rider's cash wallet pays what it can.
	 * Returns the push the rider is sent.
	 */
	public String endRide(String engagementId, double distanceKm) {
		Ride ride = rideInState(engagementId, ApiResponseFlags.RIDE_STARTED);
		JsonObject fares = ride.region.getAsJsonObject("fare_structure");
		ride.distanceKm = distanceKm;
		ride.minutes = (System.currentTimeMillis() - ride.startedAt) / 60000d;
		ride.fare = Math.round(ride.rentalPackage == null ? fare(fares, distanceKm, ride.minutes) + fares.get("convenience_charge").getAsDouble()
				: ride.rentalPackage.get("fare").getAsDouble()
				+ Math.max(0, distanceKm - ride.rentalPackage.get("km").getAsDouble()) * ride.rentalPackage.get("fare_per_km").getAsDouble()
				+ Math.max(0, ride.minutes - 60 * ride.rentalPackage.get("hours").getAsDouble()) * ride.rentalPackage.get("fare_per_min").getAsDouble());
		JsonObject balances = walletsOf(ride.phoneNo);
		synchronized (balances) {
			double balance = balances.get("jugnoo_balance").getAsDouble();
			ride.paidFromWallet = Math.min(balance, ride.fare);
			balances.addProperty("jugnoo_balance", balance - ride.paidFromWallet);
		}
		ride.flag = ApiResponseFlags.RIDE_ENDED.getOrdinal();
		JsonObject push = message(ApiResponseFlags.RIDE_ENDED, "Your ride has ended");
		push.addProperty("engagement_id", engagementId);
		return push.toString();
	}

	private Ride rideInState(String engagementId, ApiResponseFlags state) {
		return rides.values().stream().filter(ride -> ride.engagementId.equals(engagementId) && ride.flag == state.getOrdinal())
				.findFirst().orElseThrow(() -> new IllegalStateException("No ride " + engagementId + " in state " + state));
	}

	private boolean isWaiting(Ride ride) {
		return ride.flag == ApiResponseFlags.ASSIGNING_DRIVERS.getOrdinal() && ride.sessionId.equals(pendingRequests.get(ride.phoneNo));
	}

	/** The rider's ride of the engagement sent; null when there is none. */
	private Ride riderRide(String phoneNo, Map<String, String> params) {
		String engagementId = params.getOrDefault("engagement_id", "");
		return rides.values().stream().filter(ride -> ride.phoneNo.equals(phoneNo) && !engagementId.isEmpty()
				&& ride.engagementId.equals(engagementId)).findFirst().orElse(null);
	}

	private static JsonObject message(ApiResponseFlags flag, String message) {
		JsonObject answer = flag(flag);
		answer.addProperty("message", message);
		return answer;
	}

	/**
	 * A ride request: a new one (duplicate_flag 0) waits for a driver; asked again, it is answered
	 * with its state: still waiting, accepted (the driver and the ride), or, once the request's
	 * time is up, no driver. A rider who owes money is asked to pay first.
	 */
	private JsonObject requestRide(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		double debt = debts.getOrDefault(phoneNo, 0d);
		if (debt > 0) {
			JsonObject answer = message(ApiResponseFlags.USER_IN_DEBT, "Please pay the INR " + Math.round(debt)
					+ " you owe from earlier rides before booking again");
			answer.addProperty("user_debt", debt);
			return answer;
		}
		Ride asked = rides.get(params.getOrDefault("session_id", ""));
		if ("1".equals(params.get("duplicate_flag")) && asked != null && asked.phoneNo.equals(phoneNo)) {
			if (params.containsKey("bid_value") && rideRequests.containsKey(phoneNo)) {
				rideRequests.get(phoneNo).put("bid_value", params.get("bid_value"));
			}
			return requestState(asked);
		}
		LatLng pickup;
		LatLng drop = null;
		JsonObject region;
		int paymentMode;
		try {
			pickup = new LatLng(Double.parseDouble(params.get("pickup_latitude")), Double.parseDouble(params.get("pickup_longitude")));
			if (params.containsKey("op_drop_latitude")) {
				drop = new LatLng(Double.parseDouble(params.get("op_drop_latitude")), Double.parseDouble(params.get("op_drop_longitude")));
			}
			region = regions.get(Integer.valueOf(params.get("region_id")));
			paymentMode = Integer.parseInt(params.getOrDefault("preferred_payment_mode", String.valueOf(PaymentOption.CASH.getOrdinal())));
		} catch (RuntimeException e) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Where from, in what? The pickup or the vehicle type is missing");
		}
		if (region == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "This vehicle type is not offered here");
		}
		boolean driverNear = drivers.values().stream().anyMatch(driver -> driver.vehicleType == region.get("vehicle_type").getAsInt()
				&& MapUtils.distance(pickup, driver.latLng) <= NEARBY_RADIUS);
		if (!driverNear) {
			JsonObject answer = message(ApiResponseFlags.NO_DRIVERS_AVAILABLE, "No " + region.get("region_name").getAsString()
					+ " drivers are near you right now");
			answer.addProperty("request_level", -1);
			return answer;
		}
		Ride ride = new Ride(UUID.randomUUID().toString(), phoneNo, pickup, params.getOrDefault("pickup_location_address", ""),
				drop, params.getOrDefault("drop_location_address", ""), region, paymentMode);
		ride.stops = sentStops(params);
		ride.tip = Double.parseDouble(params.getOrDefault("tip_amount", "0"));
		for (JsonElement offered : region.has("packages") ? region.getAsJsonArray("packages") : new JsonArray()) {
			if (offered.getAsJsonObject().get("package_id").getAsString().equals(params.get("package_id"))) {
				ride.rentalPackage = offered.getAsJsonObject();
			}
		}
		rides.put(ride.sessionId, ride);
		rideRequests.put(phoneNo, params);
		pendingRequests.put(phoneNo, ride.sessionId);
		return requestState(ride);
	}

	private JsonObject requestState(Ride ride) {
		if (ride.flag == ApiResponseFlags.ASSIGNING_DRIVERS.getOrdinal()) {
			if (!isWaiting(ride)) {
				return failure(ApiResponseFlags.ACTION_FAILED, "This ride request was cancelled");
			}
			if (System.currentTimeMillis() - ride.requestedAt >= requestTimeoutMillis) {
				pendingRequests.remove(ride.phoneNo, ride.sessionId);
				ride.requestLevel = levelsReached.merge(ride.phoneNo, 1, Integer::sum) - 1;
				ride.flag = ApiResponseFlags.NO_DRIVERS_AVAILABLE.getOrdinal();
			}
		}
		if (ride.flag == ApiResponseFlags.NO_DRIVERS_AVAILABLE.getOrdinal()) {
			JsonObject answer = message(ApiResponseFlags.NO_DRIVERS_AVAILABLE, "Sorry, all our drivers are busy, please try again");
			answer.addProperty("request_level", ride.requestLevel);
			return answer;
		}
		if (ride.flag == ApiResponseFlags.ASSIGNING_DRIVERS.getOrdinal()) {
			JsonObject answer = message(ApiResponseFlags.ASSIGNING_DRIVERS, "Finding a driver near you");
			answer.addProperty("session_id", ride.sessionId);
			return answer;
		}
		return rideAnswer(ride);
	}

	/** The ride with its driver as the rider is shown it, under the ride's state. */
	private JsonObject rideAnswer(Ride ride) {
		JsonObject answer = new JsonObject();
		answer.addProperty("flag", ride.flag);
		answer.addProperty("session_id", ride.sessionId);
		answer.addProperty("engagement_id", ride.engagementId);
		answer.addProperty("driver_id", ride.driver.id);
		JsonObject details = driverDetails.get(ride.driver.id);
		answer.addProperty("user_name", details == null ? ride.driver.id : details.get("user_name").getAsString());
		for (String key : new String[]{"phone_no", "driver_car_no", "rating"}) {
			answer.addProperty(key, details == null ? "" : details.get(key).getAsString());
		}
		answer.addProperty("user_image", "");
		answer.addProperty("driver_car_image", "");
		LatLng driverAt = ride.driver.latLng;
		List<JsonObject> track = driverTracks.get(ride.driver.id);
		if (track != null) {
			synchronized (track) {
				JsonObject last = track.get(track.size() - 1);
				driverAt = new LatLng(last.get("latitude").getAsDouble(), last.get("longitude").getAsDouble());
			}
		}
		answer.addProperty("current_location_latitude", driverAt.latitude);
		answer.addProperty("current_location_longitude", driverAt.longitude);
		answer.addProperty("pickup_latitude", ride.pickup.latitude);
		answer.addProperty("pickup_longitude", ride.pickup.longitude);
		answer.addProperty("pickup_location_address", ride.pickupAddress);
		if (ride.drop != null) {
			answer.addProperty("drop_latitude", ride.drop.latitude);
			answer.addProperty("drop_longitude", ride.drop.longitude);
			answer.addProperty("drop_address", ride.dropAddress);
		}
		answer.add("stops", ride.stops);
		answer.addProperty("eta", eta(ride.pickup, new PlacedDriver(ride.driver.id, driverAt, ride.driver.vehicleType)));
		answer.addProperty("fare_factor", fareFactor);
		answer.add("fare_details", ride.region.get("fare_structure"));
		answer.addProperty("preferred_payment_mode", ride.paymentMode);
		answer.add("vehicle_type", ride.region.get("vehicle_type"));
		answer.add("region_id", ride.region.get("region_id"));
		answer.add("ride_type", ride.region.get("ride_type"));
		answer.addProperty("currency", ride.currency());
		answer.addProperty("tip_amount", ride.tip);
		answer.add("cancellation_reasons", cancellationReasonsOf(ride.engagementId));
		answer.addProperty("chat_enabled", 1); // each ride has its chat with the driver (chatOf)
		if (t20Match != null) {
			answer.add("schedule", t20Match);
		}
		return answer;
	}

	private volatile int rideEndViewType; // what the app shows after a good rating: 0 nothing, 1 to 4 an image, 5 the thumbs-up animation

	/** The ride summaries tell the app what to show after a good rating (ride_end_good_feedback_view_type). */
	public void setRideEndView(int viewType) {
		rideEndViewType = viewType;
	}

	/** The ended ride's summary: what it cost, how it was paid and what is left to pay. */
	private JsonObject rideEndAnswer(Ride ride) {
		JsonObject answer = flag(ApiResponseFlags.RIDE_ENDED);
		answer.addProperty("ride_end_good_feedback_view_type", rideEndViewType);
		answer.addProperty("engagement_id", ride.engagementId);
		answer.addProperty("driver_id", ride.driver.id);
		answer.addProperty("currency", ride.currency());
		answer.addProperty("pickup_address", ride.pickupAddress);
		answer.addProperty("drop_address", ride.dropAddress);
		answer.addProperty("distance", ride.distanceKm);
		answer.addProperty("ride_time", Math.round(ride.minutes));
		answer.addProperty("fare", ride.fare);
		answer.addProperty("tip_amount", ride.tip);
		answer.addProperty("final_fare", ride.fare + ride.tip);
		answer.addProperty("paid_using_wallet", ride.paidFromWallet);
		answer.addProperty("to_pay", Math.max(0d, ride.fare + ride.tip - ride.paidFromWallet));
		answer.addProperty("payment_mode", ride.paymentMode);
		// what is left to pay may be paid online, in the account's payment modes, or by UPI to the merchant
		answer.addProperty("upi_handle", "movex@icici");
		answer.addProperty("payee_name", "MoveX");
		answer.addProperty("show_payment_options", ride.fare + ride.tip > ride.paidFromWallet ? 1 : 0);
		answer.add("payment_data", accounts.get(ride.phoneNo).get("payment_mode_config_data"));
		answer.add("feedback_reasons", JsonParser.parseString("[{id: 1, text: 'Driving'}, {id: 2, text: 'Route taken'},"
				+ " {id: 3, text: 'Cleanliness'}, {id: 4, text: 'Behaviour'}]"));
		return answer;
	}

	/**
	 * The rider's ride under way: the request waiting, the ride with its driver, or the ended
	 * ride not yet rated; with none, only the flag.
	 */
	private JsonObject currentUserStatus(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		Ride current = rides.values().stream().filter(ride -> ride.phoneNo.equals(phoneNo) && !ride.feedbackDone
				&& !customerCancellations.containsKey(ride.engagementId) && (isWaiting(ride) || !ride.engagementId.isEmpty())).findFirst().orElse(null);
		if (current == null) {
			return message(ApiResponseFlags.ACTION_COMPLETE, "No ride under way");
		}
		return current.flag == ApiResponseFlags.RIDE_ENDED.getOrdinal() ? rideEndAnswer(current) : requestState(current);
	}

	private JsonObject rideSummary(Map<String, String> params) {
		return endedRideCall(params, ride -> rideEndAnswer(ride));
	}

	private JsonObject sendEmailInvoice(Map<String, String> params) {
		return endedRideCall(params, ride -> message(ApiResponseFlags.ACTION_COMPLETE,
				"The invoice of ride " + ride.engagementId + " has been sent to your email"));
	}

	/** The driver's rating (1 to 5) for an ended ride, with a review of at most 150 characters, once. */
	private JsonObject rateTheDriver(Map<String, String> params) {
		return endedRideCall(params, ride -> {
			int rating;
			try {
				rating = Integer.parseInt(params.getOrDefault("given_rating", ""));
			} catch (NumberFormatException e) {
				rating = 0;
			}
			if (rating < 1 || rating > 5 || params.getOrDefault("feedback", "").length() > 150) {
				return failure(ApiResponseFlags.ACTION_FAILED, "Please rate 1 to 5 stars, with a review of at most 150 characters");
			}
			return finishFeedback(ride, "Thank you for rating your ride", rating + " stars, reasons "
					+ params.getOrDefault("feedback_reasons", "") + ": " + params.getOrDefault("feedback", ""));
		});
	}

	private JsonObject skipRating(Map<String, String> params) {
		return endedRideCall(params, ride -> finishFeedback(ride, "Rating skipped", "skipped"));
	}

	private JsonObject finishFeedback(Ride ride, String message, String feedback) {
		synchronized (ride) {
			if (ride.feedbackDone) {
				return failure(ApiResponseFlags.ACTION_FAILED, "This ride has been rated already");
			}
			ride.feedbackDone = true;
			ride.feedback = feedback;
		}
		return message(ApiResponseFlags.ACTION_COMPLETE, message);
	}

	/** A call about the rider's ended ride (the engagement sent). */
	private JsonObject endedRideCall(Map<String, String> params, Function<Ride, JsonObject> handler) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		Ride ride = riderRide(phoneNo, params);
		if (ride == null || ride.flag != ApiResponseFlags.RIDE_ENDED.getOrdinal()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "This ride has not ended");
		}
		return handler.apply(ride);
	}

	/** Sets the tip of the rider's ride with a driver (0 removes it); an ended ride's tip is added to what is left to pay. */
	private JsonObject editDriverTip(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		Ride ride = riderRide(phoneNo, params);
		if (ride == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which ride? No ride of yours has this engagement");
		}
		double tip;
		try {
			tip = Double.parseDouble(params.getOrDefault("tip_amount", ""));
		} catch (NumberFormatException e) {
			tip = -1;
		}
		if (tip < 0) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Please enter the tip amount");
		}
		ride.tip = tip;
		JsonObject answer = message(ApiResponseFlags.ACTION_COMPLETE, tip == 0 ? "Your tip has been removed"
				: "A tip of " + ride.currency() + " " + String.format(Locale.ROOT, "%.2f", tip) + " has been added for your driver");
		answer.addProperty("tip_amount", tip);
		return answer;
	}

	/** Pays the rider's unpaid balance from their cash wallet, when it holds enough. */
	private JsonObject settleUserDebt(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		double debt = debts.getOrDefault(phoneNo, 0d);
		if (debt <= 0) {
			return failure(ApiResponseFlags.ACTION_FAILED, "You have nothing to pay");
		}
		JsonObject balances = walletsOf(phoneNo);
		synchronized (balances) {
			double balance = balances.get("jugnoo_balance").getAsDouble();
			if (balance < debt) {
				return failure(ApiResponseFlags.INSUFFICIENT_BALANCE, "Your wallet holds INR " + Math.round(balance)
						+ "; please add money to pay INR " + Math.round(debt));
			}
			balances.addProperty("jugnoo_balance", balance - debt);
			debts.remove(phoneNo);
			JsonObject answer = message(ApiResponseFlags.ACTION_COMPLETE, "INR " + Math.round(debt) + " paid from your wallet");
			answer.add("jugnoo_balance", balances.get("jugnoo_balance"));
			return answer;
		}
	}

	/** What a rider's UPI app answered about a ride's payment: the gateway is not reached, so it stays unpaid. */
	private JsonObject logUpiResponse(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		Ride ride = riderRide(phoneNo, params);
		if (ride == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Which ride? No ride of yours has this engagement");
		}
		return message(ApiResponseFlags.ACTION_COMPLETE, "Your UPI payment could not be confirmed; the fare is still to pay");
	}

	/**
	 * The server's settings for booking rides, sent with the sign-in: tips, stops, the payment
	 * option and the fare estimate offered; a request waits 2 minutes for a driver, asked about
	 * every 5 s; a ride asked for on the confirm screen is confirmed in a popup; bids wait a
	 * minute, each open 30 s; a drop changed during a ride is confirmed first; a rented bike's
	 * lock is asked about every 10 s.
	 */
	private static JsonObject rideSettings() {
		return JsonParser.parseString("{tip_enabled: 1, multiple_stops_enabled: 1, payment_option_enabled: 1,"
				+ " custom_search_timeout_enabled: 1, search_timeout: 120000, customer_request_ride_popup: 1,"
				+ " fare_estimate_flag: '1', bid_timeout: 60000, bid_config: {bid_validity: 30},"
				+ " edit_drop_config: {confirmation_required: 1, confirmation_message: 'The fare may change with the new drop. Change it?'},"
				+ " gps_data: {gps_lock_interval: 10000}, cancellation_title: 'Cancellation charges',"
				+ " cancellation_message: 'The driver is on the way: cancelling now costs a fee.'}").getAsJsonObject();
	}
	// --- the delivery services: stores' items, vendors and their menus, checkouts and orders

	private static final long UPI_TIMEOUT_MILLIS = 240_000, UPI_POLL_MILLIS = 30_000;
	private static final double VENDOR_RADIUS = 10_000;
	/** A store's items (fresh, meals, grocery) by the service's client id: sub item id -> item. */
	private final Map<String, Map<Integer, JsonObject>> storeItems = new ConcurrentHashMap<>();
	private final Map<Integer, JsonObject> vendors = new ConcurrentHashMap<>();           // restaurant id -> vendor
	private final Map<Integer, Map<Integer, JsonObject>> vendorItems = new ConcurrentHashMap<>(); // restaurant id -> item id -> item
	private final Map<String, Map<Integer, Double>> quotes = new ConcurrentHashMap<>();   // phone -> item prices of the last checkout
	private final Map<String, List<JsonObject>> coupons = new ConcurrentHashMap<>();      // phone -> coupons of the account
	private final Map<Integer, JsonObject> orders = new ConcurrentHashMap<>();            // order id -> order
	private final AtomicInteger nextOrderId = new AtomicInteger(1001);

	/** Puts an item on sale in the store of a service (its client id: fresh, meals, grocery). */
	public void addStoreItem(String clientId, int subItemId, String name, String unit, double price) {
		JsonObject item = new JsonObject();
		item.addProperty("sub_item_id", subItemId);
		item.addProperty("sub_item_name", name);
		item.addProperty("unit", unit);
		item.addProperty("price", price);
		item.addProperty("group_id", 1);
		storeItems.computeIfAbsent(clientId, id -> new ConcurrentHashMap<>()).put(subItemId, item);
	}

	/** The store changes an item's price (a cart filled before now is priced anew at its checkout). */
	public void setStoreItemPrice(String clientId, int subItemId, double price) {
		storeItems.get(clientId).get(subItemId).addProperty("price", price);
	}

	/**
	 * A vendor (menus, delivery) delivering within 10 km of where it is: how its orders may be paid
	 * (1 cash, 2 online, 3 both) and its minimum order.
	 */
	public void addVendor(int restaurantId, String name, String address, double latitude, double longitude,
						  int applicablePaymentMode, double minimumOrderAmount) {
		JsonObject vendor = new JsonObject();
		vendor.addProperty("restaurant_id", restaurantId);
		vendor.addProperty("name", name);
		vendor.addProperty("address", address);
		vendor.addProperty("latitude", latitude);
		vendor.addProperty("longitude", longitude);
		vendor.addProperty("applicable_payment_mode", applicablePaymentMode);
		vendor.addProperty("minimum_order_amount", minimumOrderAmount);
		vendor.addProperty("category", 1);
		vendors.put(restaurantId, vendor);
	}

	/** An item of a vendor's menu, taxed at the given GST percent. */
	public void addVendorItem(int restaurantId, int itemId, String name, String category, double price, double gstPercent) {
		JsonObject item = new JsonObject();
		item.addProperty("restaurant_item_id", itemId);
		item.addProperty("item_name", name);
		item.addProperty("category_name", category);
		item.addProperty("price", price);
		JsonArray taxes = new JsonArray();
		taxes.add(tax("GST", gstPercent));
		item.add("taxes", taxes);
		vendorItems.computeIfAbsent(restaurantId, id -> new ConcurrentHashMap<>()).put(itemId, item);
	}

	/** Gives a rider's account a coupon worth a flat amount off an order (at most the items' total). */
	public void addCoupon(String phoneNo, int accountId, String title, double discount) {
		JsonObject coupon = new JsonObject();
		coupon.addProperty("account_id", accountId);
		coupon.addProperty("title", title);
		coupon.addProperty("discount", discount);
		coupons.computeIfAbsent(phoneNo, phone -> new CopyOnWriteArrayList<>()).add(coupon);
	}

	/** An order as the server holds it (amount, payment_mode, status: 0 waiting for payment, 1 paid, 3 expired, 4 cancelled); null for none. */
	public JsonObject order(int orderId) {
		return orders.get(orderId);
	}

	private static JsonObject tax(String key, double value) {
		JsonObject tax = new JsonObject();
		tax.addProperty("key", key);
		tax.addProperty("value", value);
		return tax;
	}

	private static boolean isMenus(Map<String, String> params) {
		return params.containsKey("restaurant_id");
	}

	/** The store (its vendor: paid either way, no minimum order) and its items, by one category. */
	private JsonObject getAllProducts(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		JsonArray subItems = new JsonArray();
		storeItems.getOrDefault(params.getOrDefault("client_id", ""), Map.of()).values().forEach(subItems::add);
		JsonObject category = new JsonObject();
		category.addProperty("category_id", 1);
		category.addProperty("category_name", "All items");
		category.addProperty("group_id", 1);
		category.add("sub_items", subItems);
		JsonArray categories = new JsonArray();
		categories.add(category);
		JsonObject store = new JsonObject();
		store.addProperty("restaurant_id", 1);
		store.addProperty("name", "Fresh store");
		store.addProperty("applicable_payment_mode", ApplicablePaymentMode.BOTH.getOrdinal());
		store.addProperty("minimum_order_amount", 0d);
		store.addProperty("category", 2);
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.add("vendor", store);
		answer.add("categories", categories);
		answer.add("delivery_info", storeDeliveryInfo());
		return answer;
	}

	/** A store delivers for 30, free from an order of 500. */
	private static JsonObject storeDeliveryInfo() {
		JsonObject deliveryInfo = new JsonObject();
		deliveryInfo.addProperty("delivery_charges", 30d);
		deliveryInfo.addProperty("min_amount", 500d);
		return deliveryInfo;
	}

	/** The vendors within 10 km of the position sent, nearest first. */
	private JsonObject fetchVendors(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		LatLng at = new LatLng(Double.parseDouble(params.get("latitude")), Double.parseDouble(params.get("longitude")));
		Function<JsonObject, Double> distance = vendor -> MapUtils.distance(at,
				new LatLng(vendor.get("latitude").getAsDouble(), vendor.get("longitude").getAsDouble()));
		JsonArray near = new JsonArray();
		vendors.values().stream().filter(vendor -> distance.apply(vendor) <= VENDOR_RADIUS)
				.sorted(Comparator.comparing(distance)).forEach(near::add);
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.add("vendors", near);
		return answer;
	}

	/** A vendor's menu: its items by category, its charges (packing), delivery charges and details. */
	private JsonObject vendorMenu(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		int restaurantId = Integer.parseInt(params.getOrDefault("restaurant_id", "0"));
		JsonObject vendor = vendors.get(restaurantId);
		if (vendor == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "This restaurant is not taking orders");
		}
		Map<String, JsonArray> byCategory = new LinkedHashMap<>();
		vendorItems.getOrDefault(restaurantId, Map.of()).values().forEach(item ->
				byCategory.computeIfAbsent(item.get("category_name").getAsString(), name -> new JsonArray()).add(item));
		JsonArray categories = new JsonArray();
		byCategory.forEach((name, items) -> {
			JsonObject category = new JsonObject();
			category.addProperty("category_name", name);
			category.add("items", items);
			categories.add(category);
		});
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.add("categories", categories);
		answer.add("charges", vendorCharges());
		answer.add("delivery_info", storeDeliveryInfo());
		answer.add("restaurant_info", vendor);
		return answer;
	}

	/** A vendor's orders pay a flat packing charge of 10 and their items' GST. */
	private static JsonArray vendorCharges() {
		JsonArray charges = new JsonArray();
		JsonObject packing = new JsonObject();
		packing.addProperty("id", 1);
		packing.addProperty("text", "Packing charges");
		packing.addProperty("type", 0);
		packing.addProperty("is_percent", 0);
		packing.addProperty("value", "10");
		charges.add(packing);
		JsonObject gst = new JsonObject();
		gst.addProperty("id", 2);
		gst.addProperty("text", "GST");
		gst.addProperty("type", 1);
		gst.addProperty("is_percent", 1);
		gst.addProperty("value", "GST");
		charges.add(gst);
		return charges;
	}

	/**
	 * The cart sent, priced as the store or vendor prices it now: each line (id, quantity, and for
	 * a store's item its name, unit, price and status -1 when it is no longer sold) and the items'
	 * total with their taxes; null lines are left out. Read from "cart": store items by
	 * sub_item_id, a vendor's by item_id.
	 */
	private JsonObject priceCart(Map<String, String> params) {
		JsonArray cart = JsonParser.parseString(params.getOrDefault("cart", "[]")).getAsJsonArray();
		boolean menus = isMenus(params);
		Map<Integer, JsonObject> items = menus
				? vendorItems.getOrDefault(Integer.parseInt(params.get("restaurant_id")), Map.of())
				: storeItems.getOrDefault(params.getOrDefault("client_id", ""), Map.of());
		JsonArray lines = new JsonArray();
		double total = 0, taxes = 0;
		for (int i = 0; i < cart.size(); i++) {
			JsonObject entry = cart.get(i).getAsJsonObject();
			int id = entry.get(menus ? "item_id" : "sub_item_id").getAsInt();
			int quantity = entry.get("quantity").getAsInt();
			JsonObject item = items.get(id);
			JsonObject line = new JsonObject();
			line.addProperty("sub_item_id", id);
			line.addProperty("quantity", quantity);
			if (item == null) {
				line.addProperty("status", -1);
			} else {
				double price = item.get("price").getAsDouble();
				line.addProperty("status", 1);
				line.addProperty("name", item.get(menus ? "item_name" : "sub_item_name").getAsString());
				line.addProperty("unit", menus ? "" : item.get("unit").getAsString());
				line.addProperty("price", price);
				total += price * quantity;
				if (menus) {
					taxes += price * quantity * item.getAsJsonArray("taxes").get(0).getAsJsonObject().get("value").getAsDouble() / 100;
				}
			}
			lines.add(line);
		}
		JsonObject priced = new JsonObject();
		priced.add("lines", lines);
		priced.addProperty("total", total);
		priced.addProperty("taxes", taxes);
		return priced;
	}

	/** The delivery slots of today and tomorrow, by the server's clock; a slot starting within the hour is no longer active. */
	private static JsonArray deliverySlots() {
		JsonArray days = new JsonArray();
		java.time.LocalDateTime now = java.time.LocalDateTime.now();
		int[] starts = {8, 10, 12, 16, 18};
		for (int day = 0; day < 2; day++) {
			JsonArray slots = new JsonArray();
			for (int i = 0; i < starts.length; i++) {
				java.time.LocalDateTime start = now.toLocalDate().plusDays(day).atTime(starts[i], 0);
				JsonObject slot = new JsonObject();
				slot.addProperty("delivery_slot_id", (day + 1) * 100 + i);
				slot.addProperty("start_time", String.format(Locale.ENGLISH, "%02d:00:00", starts[i]));
				slot.addProperty("end_time", String.format(Locale.ENGLISH, "%02d:00:00", starts[i] + 2));
				slot.addProperty("is_active_slot", start.isAfter(now.plusHours(1)) ? 1 : 0);
				slots.add(slot);
			}
			JsonObject deliverySlot = new JsonObject();
			deliverySlot.addProperty("day_name", day == 0 ? "Today" : "Tomorrow");
			deliverySlot.add("slots", slots);
			days.add(deliverySlot);
		}
		return days;
	}

	/** The coupons of the rider's account, each with the discount it gives on this amount. */
	private JsonArray couponsFor(String phoneNo, double amount) {
		JsonArray answer = new JsonArray();
		for (JsonObject coupon : coupons.getOrDefault(phoneNo, List.of())) {
			JsonObject priced = coupon.deepCopy();
			priced.addProperty("discount", Math.min(coupon.get("discount").getAsDouble(), amount));
			answer.add(priced);
		}
		return answer;
	}

	/**
	 * The checkout of the cart sent: its lines as priced now (this quote is what the order is then
	 * held to), delivery slots (a store's), delivery charges, taxes, the rider's coupons, the
	 * vehicles that can deliver (a vendor's) and the payment modes allowed.
	 */
	private JsonObject userCheckoutData(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		boolean menus = isMenus(params);
		if (menus && !vendors.containsKey(Integer.parseInt(params.get("restaurant_id")))) {
			JsonObject refused = failure(ApiResponseFlags.ACTION_FAILED, "This restaurant is not taking orders");
			refused.addProperty("redirect", 1);
			return refused;
		}
		JsonObject priced = priceCart(params);
		Map<Integer, Double> quote = new HashMap<>();
		priced.getAsJsonArray("lines").forEach(line -> {
			JsonObject pricedLine = line.getAsJsonObject();
			if (pricedLine.has("price")) {
				quote.put(pricedLine.get("sub_item_id").getAsInt(), pricedLine.get("price").getAsDouble());
			}
		});
		quotes.put(phoneNo, quote);
		double total = priced.get("total").getAsDouble();
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("currency_code", "INR");
		answer.addProperty("currency", "₹");
		if (menus) {
			JsonObject vendor = vendors.get(Integer.parseInt(params.get("restaurant_id")));
			answer.add("restaurant_info", vendor);
			JsonArray vehicles = new JsonArray();
			vehicles.add(vehicle(1, "Bike", 1));
			vehicles.add(vehicle(2, "Car", 0));
			answer.add("vehicles_list", vehicles);
		} else {
			answer.add("cart_items", priced.getAsJsonArray("lines"));
			JsonObject slotsInfo = new JsonObject();
			slotsInfo.add("delivery_slots", deliverySlots());
			answer.add("delivery_slots_info", slotsInfo);
			JsonArray taxes = new JsonArray();
			taxes.add(tax("GST", 5));
			answer.add("taxes", taxes);
			JsonObject deliveryInfo = new JsonObject();
			deliveryInfo.addProperty("delivery_charges", total >= 500 ? 0d : 30d);
			answer.add("delivery_info", deliveryInfo);
		}
		answer.add("coupons", couponsFor(phoneNo, total));
		answer.addProperty("show_subscription_card", subscriptionPlans.isEmpty() ? 0 : 1);
		JsonObject plan = addedPlan(params);
		if (plan != null) { // the plan the rider adds to the order: free delivery
			JsonObject added = new JsonObject();
			added.add("subscription", plan);
			added.add("subscription_id", plan.get("id"));
			added.add("description", plan.get("description"));
			added.addProperty("delivery_charges", 0);
			answer.add("subscription_info", added);
		}
		JsonObject paymentModes = new JsonObject();
		paymentModes.addProperty("applicable_payment_mode", ApplicablePaymentMode.BOTH.getOrdinal());
		answer.add("fresh_info", paymentModes);
		answer.add("meals_info", paymentModes);
		answer.addProperty("city", CITY);
		return answer;
	}

	/** The Star plan the rider adds to the order ("subscription_info"), or null. */
	private JsonObject addedPlan(Map<String, String> params) {
		if (!params.containsKey("subscription_info")) {
			return null;
		}
		int planId = JsonParser.parseString(params.get("subscription_info")).getAsJsonObject().get("subscription_id").getAsInt();
		return subscriptionPlans.stream().filter(plan -> plan.get("id").getAsInt() == planId).findFirst().orElse(null);
	}

	private static JsonObject vehicle(int type, String name, int isDefault) {
		JsonObject vehicle = new JsonObject();
		vehicle.addProperty("type", type);
		vehicle.addProperty("name", name);
		vehicle.addProperty("is_default", isDefault);
		return vehicle;
	}

	/**
	 * Places the order of the cart sent, checked as the server checks it: a cart and an address,
	 * a store's active delivery slot, the vendor's minimum order, the prices the last checkout
	 * quoted (else a price mismatch), and a wallet's balance when paid by one (debited); a Star plan
	 * added delivers it free, as the checkout quoted. Cash and a wallet place it at once;
	 * Razorpay, a card or ICICI UPI leave it waiting for a payment, which a billing gateway here
	 * never makes.
	 */
	private JsonObject placeOrder(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		boolean menus = isMenus(params);
		JsonObject priced = priceCart(params);
		JsonArray lines = priced.getAsJsonArray("lines");
		if (lines.size() == 0) {
			JsonObject refused = failure(ApiResponseFlags.ACTION_FAILED, "Your cart is empty");
			refused.addProperty("empty_cart", 1);
			return refused;
		}
		if (params.getOrDefault("delivery_address", "").trim().isEmpty()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Please add a delivery address");
		}
		int inStock = 0;
		Map<Integer, Double> quote = quotes.getOrDefault(phoneNo, Map.of());
		boolean mismatch = false;
		for (int i = 0; i < lines.size(); i++) {
			JsonObject line = lines.get(i).getAsJsonObject();
			if (line.get("status").getAsInt() < 0) {
				continue;
			}
			inStock++;
			Double quoted = quote.get(line.get("sub_item_id").getAsInt());
			mismatch |= quoted == null || quoted != line.get("price").getAsDouble();
		}
		if (inStock < lines.size()) {
			JsonObject refused = failure(ApiResponseFlags.ACTION_FAILED, "Some items of your cart are no longer sold");
			refused.addProperty("valid_stock_count", inStock);
			return refused;
		}
		if (mismatch) {
			return failure(ApiResponseFlags.MEALS_PRICE_MISMATCH, "Prices have changed since your checkout");
		}
		double itemsTotal = priced.get("total").getAsDouble(), amount = itemsTotal, discount = 0;
		JsonObject plan = addedPlan(params);
		for (JsonObject coupon : coupons.getOrDefault(phoneNo, List.of())) {
			if (coupon.get("account_id").getAsString().equals(params.get("account_id"))) {
				discount = Math.min(coupon.get("discount").getAsDouble(), itemsTotal);
			}
		}
		if (menus) {
			JsonObject vendor = vendors.get(Integer.parseInt(params.get("restaurant_id")));
			if (amount < vendor.get("minimum_order_amount").getAsDouble()) {
				return failure(ApiResponseFlags.ACTION_FAILED, "The minimum order of " + vendor.get("name").getAsString()
						+ " is " + vendor.get("minimum_order_amount").getAsDouble());
			}
			amount += priced.get("taxes").getAsDouble() + 10;
		} else {
			int slotId = Integer.parseInt(params.getOrDefault("delivery_slot_id", "0"));
			boolean activeSlot = false;
			for (com.google.gson.JsonElement day : deliverySlots()) {
				for (com.google.gson.JsonElement slot : day.getAsJsonObject().getAsJsonArray("slots")) {
					activeSlot |= slot.getAsJsonObject().get("delivery_slot_id").getAsInt() == slotId
							&& slot.getAsJsonObject().get("is_active_slot").getAsInt() == 1;
				}
			}
			if (!activeSlot) {
				return failure(ApiResponseFlags.INVALID_DELIVERY_SLOT, "This delivery slot is no longer available, please choose another");
			}
			amount += (itemsTotal - discount) * 5 / 100 + (itemsTotal >= 500 || plan != null ? 0 : 30);
		}
		amount = Math.round((amount - discount) * 100) / 100.0;
		int paymentMode = Integer.parseInt(params.getOrDefault("payment_mode", String.valueOf(PaymentOption.CASH.getOrdinal())));
		String wallet = paymentMode == PaymentOption.PAYTM.getOrdinal() ? "paytm_balance"
				: paymentMode == PaymentOption.MOBIKWIK.getOrdinal() ? "mobikwik_balance"
				: paymentMode == PaymentOption.FREECHARGE.getOrdinal() ? "freecharge_balance" : null;
		JsonObject order = new JsonObject();
		order.addProperty("phone_no", phoneNo);
		order.addProperty("amount", amount);
		order.addProperty("payment_mode", String.valueOf(paymentMode));
		order.addProperty("is_menus", menus);
		order.addProperty("created_at", System.currentTimeMillis());
		if (wallet != null) {
			JsonObject balances = walletsOf(phoneNo);
			synchronized (balances) {
				double balance = balances.get(wallet).getAsDouble();
				if (balance < amount) {
					return failure(ApiResponseFlags.INSUFFICIENT_BALANCE, "Your wallet balance is too low for this order of " + amount);
				}
				balances.addProperty(wallet, balance - amount);
			}
		}
		boolean paidLater = paymentMode == PaymentOption.RAZOR_PAY.getOrdinal() || paymentMode == PaymentOption.ICICI_UPI.getOrdinal()
				|| paymentMode == PaymentOption.STRIPE_CARDS.getOrdinal() || paymentMode == PaymentOption.PAY_STACK_CARD.getOrdinal();
		if (paymentMode == PaymentOption.ICICI_UPI.getOrdinal() && params.getOrDefault("vpa", "").isEmpty()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "Please enter your UPI address (VPA)");
		}
		int orderId = nextOrderId.getAndIncrement();
		order.addProperty("order_id", orderId);
		order.addProperty("status", paidLater ? 0 : 1);
		orders.put(orderId, order);
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("order_id", orderId);
		answer.addProperty("amount", amount);
		answer.addProperty("payment_mode", String.valueOf(paymentMode));
		answer.addProperty("message", "Your order is placed");
		if (paymentMode == PaymentOption.RAZOR_PAY.getOrdinal()) {
			JsonObject payment = new JsonObject();
			payment.addProperty("order_id", "rzp_" + orderId);
			payment.addProperty("amount", Math.round(amount * 100));
			answer.add("razorpay_payment_object", payment);
		} else if (paymentMode == PaymentOption.ICICI_UPI.getOrdinal()) {
			JsonObject upi = new JsonObject();
			upi.addProperty("timeout_millis", UPI_TIMEOUT_MILLIS);
			upi.addProperty("poll_interval_millis", UPI_POLL_MILLIS);
			JsonArray messages = new JsonArray();
			messages.add("Open your UPI app");
			messages.add("Approve the request of " + amount);
			upi.add("messages", messages);
			answer.add("icici_upi", upi);
		}
		if (paidLater) {
			JsonObject paymentData = new JsonObject();
			paymentData.addProperty("order_id", orderId);
			answer.add("payment_data", paymentData);
		}
		if (paidLater && paymentMode != PaymentOption.RAZOR_PAY.getOrdinal() && paymentMode != PaymentOption.ICICI_UPI.getOrdinal()) {
			JsonObject payment = new JsonObject();
			payment.addProperty("order_id", orderId);
			payment.addProperty("amount", amount);
			payment.addProperty("card_id", params.getOrDefault("card_id", ""));
			answer.add("payment_object", payment);
		}
		if (!menus) {
			int slotId = Integer.parseInt(params.get("delivery_slot_id"));
			for (com.google.gson.JsonElement day : deliverySlots()) {
				for (com.google.gson.JsonElement slot : day.getAsJsonObject().getAsJsonArray("slots")) {
					if (slot.getAsJsonObject().get("delivery_slot_id").getAsInt() == slotId) {
						answer.add("slot", slot);
						slot.getAsJsonObject().add("day_name", day.getAsJsonObject().get("day_name"));
					}
				}
			}
		}
		return answer;
	}

	/** The rider's order of the id sent; null when it is not theirs. */
	private JsonObject orderOf(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		JsonObject order = orders.get(Integer.parseInt(params.getOrDefault("order_id", "0")));
		return order != null && order.get("phone_no").getAsString().equals(phoneNo) ? order : null;
	}

	/** An order waiting for its payment past its time is expired. */
	private static int statusOf(JsonObject order) {
		synchronized (order) {
			if (order.get("status").getAsInt() == 0
					&& System.currentTimeMillis() - order.get("created_at").getAsLong() > UPI_TIMEOUT_MILLIS) {
				order.addProperty("status", 3);
			}
			return order.get("status").getAsInt();
		}
	}

	/**
	 * What the gateway told of an order's payment: the order counts as paid only when its payment
	 * reached the server, which a billing gateway here never makes happen, whatever the app reports.
	 */
	private JsonObject orderPaymentCallback(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		JsonObject order = orderOf(params);
		if (order == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "No such order");
		}
		if (statusOf(order) == 1) {
			JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
			answer.addProperty("message", "Your order is paid");
			return answer;
		}
		JsonObject refused = flag(ApiResponseFlags.ACTION_FAILED);
		refused.addProperty("message", "We have not received the payment of your order");
		return refused;
	}

	/** The ICICI UPI payment's status of an order: pending until its time runs out, then expired. */
	private JsonObject iciciPaymentStatus(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		JsonObject order = orderOf(params);
		if (order == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "No such order");
		}
		int status = statusOf(order);
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("status", status);
		answer.addProperty("is_menus", order.get("is_menus").getAsBoolean());
		answer.addProperty("toast_message", status == 0 ? "Waiting for your payment"
				: status == 3 ? "The payment request has expired" : status == 4 ? "Your order is cancelled" : "Your order is paid");
		return answer;
	}

	/** Cancels an order still waiting for its payment. */
	private JsonObject cancelOrder(Map<String, String> params) {
		if (!accessTokens.containsKey(params.getOrDefault("access_token", ""))) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		JsonObject order = orderOf(params);
		if (order == null || statusOf(order) != 0) {
			return failure(ApiResponseFlags.ACTION_FAILED, "This order can no longer be cancelled");
		}
		order.addProperty("status", 4);
		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.addProperty("message", "Your order is cancelled");
		return answer;
	}

	/** The drawer menu of the city: its items' tags (MenuInfoTags) and names. */
	private static final JsonArray CITY_MENU = JsonParser.parseString("[{\"tag\":\"get_a_ride\",\"name\":\"Get a ride\"},"
			+ "{\"tag\":\"wallet\",\"name\":\"Wallet\"},{\"tag\":\"free_rides\",\"name\":\"Free rides\"},"
			+ "{\"tag\":\"support\",\"name\":\"Support\"}]").getAsJsonArray();

	// --- promo coupons, notes for the driver and wallets linked
	private final Map<String, Map<String, String>> rideRequests = new ConcurrentHashMap<>(); // phone -> last ride request's fields

	/** Makes a coupon of a rider's account (its account id) good only for rides of one vehicle type. */
	public void limitCouponToVehicle(String phoneNo, int accountId, int vehicleType) {
		for (JsonObject coupon : coupons.getOrDefault(phoneNo, List.of())) {
			if (coupon.get("account_id").getAsInt() == accountId) {
				JsonArray vehicles = new JsonArray();
				vehicles.add(vehicleType);
				coupon.add("allowed_vehicles", vehicles);
			}
		}
	}

	/**
	 * The fields of the rider's last new ride request as the server took it: the vehicle type, the
	 * payment mode, the coupon applied, the note for the driver; null before one.
	 */
	public Map<String, String> rideRequestOf(String phoneNo) {
		return rideRequests.get(phoneNo);
	}

	/** A region's rides ask for a priority tip (category, fare factor above 1) while demand is high. */
	public void setPriorityTip(int regionId, int category, double value) {
		regions.get(regionId).addProperty("priority_tip_category", category);
		regions.get(regionId).addProperty("priority_tip_value", value);
	}

	/** A region's rides show their fare estimate (for the drop given) before the request. */
	public void showFareEstimate(int regionId) {
		regions.get(regionId).addProperty("show_fare_estimate", 1);
	}

	/**
	 * Rental packages for a region, worked out from its fares: 1 h with 10 km, and 2 h with 20 km.
	 * A region with packages is offered for rentals, and a car's for outstation too.
	 */
	private void addPackages(int regionId) {
		JsonObject fares = regions.get(regionId).getAsJsonObject("fare_structure");
		JsonArray packages = new JsonArray();
		for (int hours = 1; hours <= 2; hours++) {
			JsonObject offered = new JsonObject();
			offered.addProperty("package_id", regionId * 10 + hours);
			offered.addProperty("hours", hours);
			offered.addProperty("km", 10 * hours);
			offered.addProperty("fare", fares.get("fare_fixed").getAsDouble() + 10 * hours * fares.get("fare_per_km").getAsDouble()
					+ 60 * hours * fares.get("fare_per_min").getAsDouble());
			offered.add("fare_per_km", fares.get("fare_per_km"));
			offered.add("fare_per_min", fares.get("fare_per_min"));
			packages.add(offered);
		}
		regions.get(regionId).add("packages", packages);
	}

	/** A service offered (rides, rentals, outstation) for the regions given, or for every one (null). */
	private static JsonObject service(String name, ServiceTypeValue type, JsonArray regionIds) {
		JsonObject service = new JsonObject();
		service.addProperty("name", name);
		JsonArray supported = new JsonArray();
		supported.add(type.getType());
		service.add("supported_ride_types", supported);
		if (regionIds != null) {
			service.add("region_ids", regionIds);
		}
		return service;
	}

	private final Map<String, JsonObject> signInFlags = new ConcurrentHashMap<>();        // phone -> services and wallets on
	private final Map<String, Set<Integer>> paymentOptionsOffered = new ConcurrentHashMap<>(); // phone -> options beyond a new account's

	/**
	 * Opens one of the app's other services (fresh, meals, grocery, menus, delivery, ...) to a rider:
	 * the sign-in tells it ("SERVICE_enabled") with the menu of services on ("fab_enabled").
	 */
	public void enableService(String phoneNo, String service) {
		JsonObject flags = signInFlags.computeIfAbsent(phoneNo, phone -> new JsonObject());
		flags.addProperty("fab_enabled", 1);
		flags.addProperty(service + "_enabled", 1);
	}

	private volatile double savedPlacePickupDistance = -1; // metres; below 0 the sign-in offers no saved place as the pickup

	private volatile String[] inviteTexts; // the in-ride invite to earn free rides (text, sub text); null: none

	/** Riders are invited in a ride to earn free rides with their code, the tap opening the referral screen (from the next sign-in). */
	public void inviteToEarn(String text, String subText) {
		inviteTexts = new String[]{text, subText};
	}

	/**
	 * A saved place near a ride's pickup is offered as the pickup (from the next sign-in): one within
	 * maxDistance metres of it is taken without asking.
	 */
	public void offerSavedPlacePickup(double maxDistance) {
		savedPlacePickupDistance = maxDistance;
	}

	/** Saves a place of the rider's under its name (a name saved again is moved to the new place); answers it. */
	public JsonObject savePlace(String phoneNo, String name, String address, double latitude, double longitude) {
		JsonObject place = new JsonObject();
		place.addProperty("name", name);
		place.addProperty("latitude", latitude);
		place.addProperty("longitude", longitude);
		place.addProperty("address", address);
		place.addProperty("place_id", "");
		List<JsonObject> saved = savedAddresses.computeIfAbsent(phoneNo, phone -> new CopyOnWriteArrayList<>());
		saved.removeIf(other -> other.get("name").getAsString().equalsIgnoreCase(name));
		saved.add(place);
		return place;
	}

	/**
	 * Offers a rider a payment option (PaymentOption's ordinal) in the sign-in's payment modes:
	 * ICICI UPI (paid to the merchant's VPA), or a wallet (Paytm, MobiKwik, FreeCharge), which is
	 * then linked to the account ("paytm_enabled", ...).
	 */
	public void offerPaymentOption(String phoneNo, int paymentOption) {
		paymentOptionsOffered.computeIfAbsent(phoneNo, phone -> ConcurrentHashMap.newKeySet()).add(paymentOption);
		String wallet = paymentOption == PaymentOption.PAYTM.getOrdinal() ? "paytm"
				: paymentOption == PaymentOption.MOBIKWIK.getOrdinal() ? "mobikwik"
				: paymentOption == PaymentOption.FREECHARGE.getOrdinal() ? "freecharge" : null;
		if (wallet != null) {
			signInFlags.computeIfAbsent(phoneNo, phone -> new JsonObject()).addProperty(wallet + "_enabled", 1);
		}
	}

	/**
	 * A bike-rental station (name, address, where), offered in the city's rental region (region 5,
	 * vehicle type 5), which the first station opens with a rental bike's fares.
	 */
	public synchronized void addRentalStation(String name, String address, double latitude, double longitude) {
		if (!regions.containsKey(5)) {
			addRegion(5, "Rental", 5, 10, 0, 1, 0);
			regions.get(5).addProperty("ride_type", RideTypeValue.BIKE_RENTAL.getOrdinal());
			regions.get(5).add("stations", new JsonArray());
		}
		JsonObject station = new JsonObject();
		station.addProperty("name", name);
		station.addProperty("address", address);
		station.addProperty("latitude", latitude);
		station.addProperty("longitude", longitude);
		regions.get(5).getAsJsonArray("stations").add(station);
	}

	/**
	 * The rider (phone number) asked for a ride of the region from where they are, as request_ride
	 * does from the app: the request waits for a driver of the region to take it (acceptRequest);
	 * returns its session id.
	 */
	public String rideRequested(String phoneNo, int regionId, double latitude, double longitude) {
		Ride ride = new Ride(UUID.randomUUID().toString(), phoneNo, new LatLng(latitude, longitude), "", null, "",
				regions.get(regionId), PaymentOption.CASH.getOrdinal());
		rides.put(ride.sessionId, ride);
		pendingRequests.put(phoneNo, ride.sessionId);
		return ride.sessionId;
	}

	// --- bidding rides
	private volatile boolean bidRides;
	private final Map<String, List<JsonObject>> bids = new ConcurrentHashMap<>(); // session id -> drivers' bids open

	/** The region's riders make an offer with their request and drivers bid on it (from the next sign-in). */
	public void offerBids(int regionId) {
		regions.get(regionId).addProperty("bid_enabled", 1);
		regions.get(regionId).addProperty("customer_fare_enabled", 1);
		bidRides = true;
	}

	/**
	 * The driver bids on the oldest request waiting for their vehicle type near them; returns the
	 * push the rider is sent: every bid open on the request.
	 */
	public String placeBid(String driverId, double value) {
		PlacedDriver driver = drivers.get(driverId);
		Ride ride = requestFor(driver);
		JsonObject bid = new JsonObject();
		bid.addProperty("engagement_id", lastEngagementId.incrementAndGet());
		bid.addProperty("driver_id", driverId);
		JsonObject details = driverDetails.get(driverId);
		bid.addProperty("driver_name", details == null ? driverId : details.get("user_name").getAsString());
		bid.addProperty("bid_value", value);
		List<JsonObject> open = bids.computeIfAbsent(ride.sessionId, id -> new CopyOnWriteArrayList<>());
		open.add(bid);
		JsonObject push = new JsonObject();
		push.addProperty("flag", PushFlags.BID_RECEIVED.getOrdinal());
		JsonArray all = new JsonArray();
		open.forEach(all::add);
		push.add("bids", all);
		return push.toString();
	}

	/** The rider's waiting request with the bid (engagement_id sent) open on it; null when there is none. */
	private Ride rideBidOn(Map<String, String> params) {
		String phoneNo = accessTokens.get(params.getOrDefault("access_token", ""));
		return phoneNo == null || !pendingRequests.containsKey(phoneNo) ? null : rides.get(pendingRequests.get(phoneNo));
	}

	/** The bid (engagement_id sent) open on the ride; null when there is none. */
	private JsonObject bidOf(Ride ride, Map<String, String> params) {
		return ride == null ? null : bids.getOrDefault(ride.sessionId, List.of()).stream()
				.filter(bid -> bid.get("engagement_id").getAsString().equals(params.get("engagement_id"))).findFirst().orElse(null);
	}

	/** The rider takes a driver's bid: that driver takes the request under the bid's engagement id. */
	private JsonObject selectTheBid(Map<String, String> params) {
		Ride ride = rideBidOn(params);
		JsonObject bid = bidOf(ride, params);
		if (bid == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "This bid is no longer open");
		}
		bids.remove(ride.sessionId);
		assign(ride, drivers.get(bid.get("driver_id").getAsString()), bid.get("engagement_id").getAsString());
		return message(ApiResponseFlags.ACTION_COMPLETE, "Your driver is on the way");
	}

	/** The rider declines a driver's bid: it is no longer open. */
	private JsonObject cancelTheBid(Map<String, String> params) {
		Ride ride = rideBidOn(params);
		JsonObject bid = bidOf(ride, params);
		if (bid == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "This bid is no longer open");
		}
		bids.get(ride.sessionId).remove(bid);
		return message(ApiResponseFlags.ACTION_COMPLETE, "The bid is declined");
	}

	/** The rider's started ride's path since the start, as segments after the last one the app has (last_sent_max_id). */
	private JsonObject ongoingRidePath(Map<String, String> params) {
		Ride ride = riderRide(accessTokens.getOrDefault(params.getOrDefault("access_token", ""), ""), params);
		if (ride == null) {
			return failure(ApiResponseFlags.ACTION_FAILED, "No such ride");
		}
		JsonArray locations = new JsonArray();
		List<LatLng> path = new ArrayList<>(ride.path);
		for (int i = Math.max(0, Integer.parseInt(params.getOrDefault("last_sent_max_id", "0"))); i + 1 < path.size(); i++) {
			JsonObject segment = new JsonObject();
			segment.addProperty("id", i + 1);
			segment.addProperty("source_latitude", path.get(i).latitude);
			segment.addProperty("source_longitude", path.get(i).longitude);
			segment.addProperty("destination_latitude", path.get(i + 1).latitude);
			segment.addProperty("destination_longitude", path.get(i + 1).longitude);
			locations.add(segment);
		}
		JsonObject answer = flag(ApiResponseFlags.RIDE_PATH_INFO_SUCCESS);
		answer.add("locations", locations);
		return answer;
	}

	/** The rider's request or ride not yet ended (session_id) goes to a new drop. */
	private JsonObject addDropLocation(Map<String, String> params) {
		String phoneNo = accessTokens.getOrDefault(params.getOrDefault("access_token", ""), "");
		Ride ride = rides.get(params.getOrDefault("session_id", ""));
		if (ride == null || !ride.phoneNo.equals(phoneNo) || ride.flag == ApiResponseFlags.RIDE_ENDED.getOrdinal()) {
			return failure(ApiResponseFlags.ACTION_FAILED, "No such ride");
		}
		ride.drop = new LatLng(Double.parseDouble(params.get("op_drop_latitude")), Double.parseDouble(params.get("op_drop_longitude")));
		ride.dropAddress = params.getOrDefault("drop_location_address", "");
		ride.stops = sentStops(params);
		return message(ApiResponseFlags.ACTION_COMPLETE, "Your drop has been changed");
	}

	private final JsonArray requestLevels = new JsonArray(); // what a request no driver took goes on to, level by level

	/**
	 * A request in the region (which takes the rider's fare: reverse bid) that no driver takes goes
	 * on to a next level, whose dialog_type the rider is shown (1: add to the fare, 2: call); the
	 * first request is at level 0. From the next sign-in.
	 */
	public synchronized void addRequestLevel(int regionId, int dialogType) {
		regions.get(regionId).addProperty("reverse_bid", 1);
		for (int type : requestLevels.isEmpty() ? new int[]{0, dialogType} : new int[]{dialogType}) {
			JsonObject level = new JsonObject();
			level.addProperty("level", requestLevels.size());
			level.addProperty("enabled", 1);
			level.addProperty("dialog_type", type);
			requestLevels.add(level);
		}
	}

	/** A region's rides may stop on the way to their drop (the rider adds stops in the ride). */
	public void allowMultipleStops(int regionId) {
		regions.get(regionId).addProperty("multiple_stops_allowed", 1);
	}

	/** The stops sent with a ride (multiple_destinations, in order), none reached yet. */
	private static JsonArray sentStops(Map<String, String> params) {
		JsonArray stops = new JsonArray();
		for (JsonElement sent : JsonParser.parseString(params.getOrDefault("multiple_destinations", "[]")).getAsJsonArray()) {
			JsonObject stop = new JsonObject();
			stop.addProperty("latitude", sent.getAsJsonObject().get("latitude").getAsDouble());
			stop.addProperty("longitude", sent.getAsJsonObject().get("longitude").getAsDouble());
			stop.add("address", sent.getAsJsonObject().get("address"));
			stop.addProperty("status", 0);
			stops.add(stop);
		}
		return stops;
	}

	/** The ride of the engagement. */
	private Ride rideOf(String engagementId) {
		return rides.values().stream().filter(ride -> ride.engagementId.equals(engagementId)).findFirst()
				.orElseThrow(() -> new IllegalStateException("No ride " + engagementId));
	}

	/** The stops the ride of the engagement holds. */
	public JsonArray stopsOf(String engagementId) {
		return rideOf(engagementId).stops;
	}

	/** The rider's rating of a ride (engagement): "N stars, reasons IDS: REVIEW", "skipped", or null. */
	public String feedbackOf(String engagementId) {
		return rideOf(engagementId).feedback;
	}

	private volatile JsonObject t20Match;                                                   // the match rides carry, if any
	private final Map<String, JsonObject> paytmRechargesOffered = new ConcurrentHashMap<>(); // phone -> recharge offered last

	/** A T20 match on now: rides with a driver carry it ("schedule"), for the rider to predict its winner. */
	public void scheduleT20Match(int scheduleId, int team1Id, String team1, int team2Id, String team2) {
		JsonObject match = new JsonObject();
		match.addProperty("schedule_id", scheduleId);
		int[] ids = {team1Id, team2Id};
		String[] names = {team1, team2};
		for (int i = 0; i < 2; i++) {
			JsonObject team = new JsonObject();
			team.addProperty("team_id", ids[i]);
			team.addProperty("name", names[i]);
			match.add("team_" + (i + 1), team);
		}
		t20Match = match;
	}

	/**
	 * Someone sends money to the rider's Paytm wallet: the sign-in carries it ("paytm_recharge_info")
	 * until the rider completes it, which adds the amount to the rider's Paytm balance; returns the
	 * push the rider is sent.
	 */
	public String offerPaytmRecharge(String phoneNo, String transferId, String senderName, String senderPhone, double amount) {
		JsonObject recharge = new JsonObject();
		recharge.addProperty("transfer_id", transferId);
		recharge.addProperty("sender_name", senderName);
		recharge.addProperty("sender_phone", senderPhone);
		recharge.addProperty("amount", amount);
		paytmRechargesOffered.put(phoneNo, recharge);
		JsonObject push = recharge.deepCopy();
		push.addProperty("flag", PushFlags.INITIATE_PAYTM_RECHARGE.getOrdinal());
		return push.toString();
	}

	private final List<JsonObject> subscriptionPlans = new CopyOnWriteArrayList<>();         // Star plans offered

	/** A Star subscription plan offered to riders: the sign-in lists the plans, and a checkout shows their card. */
	public void offerSubscription(int id, String description, double amount) {
		JsonObject plan = new JsonObject();
		plan.addProperty("id", id);
		plan.addProperty("description", description);
		plan.addProperty("amount", amount);
		subscriptionPlans.add(plan);
	}

	/**
	 * The bank's UPI payment request of an order ran out of time unpaid (the app counts the same time
	 * on its own clock): the order's payment status is expired from now on.
	 */
	public void upiRequestExpired(int orderId) {
		JsonObject order = orders.get(orderId);
		synchronized (order) {
			if (order.get("status").getAsInt() == 0) {
				order.addProperty("status", 3);
			}
		}
	}
}
