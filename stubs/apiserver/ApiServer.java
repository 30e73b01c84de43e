/*
 * STAND-IN for the app's API server (rides, dispatch, delivery orders), which cannot be had here.
 * A plain HTTP server on 127.0.0.1 that answers the endpoints the app calls from what they send,
 * keeping its state in memory. Sign-in is a service that is not rebuilt: a phone number signs in
 * with the one-time password the server "sends" (kept in an outbox and printed), and the access
 * token it issues is accepted by the token sign-in afterwards. Dispatch keeps the drivers placed
 * on the map (placeDriver) and the regions (vehicle types with their fares) of one city, and
 * find_a_driver answers with the drivers near the pickup sent.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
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
		addRegion(1, "Auto", 1, 25);
		addRegion(2, "Bike", 2, 15);
		addRegion(3, "Car", 3, 50);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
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
			return account;
		});
		String accessToken = UUID.randomUUID().toString().replace("-", "");
		accessTokens.put(accessToken, phoneNo);
		return loginAnswer(user, accessToken);
	}

	private JsonObject loginUsingAccessToken(Map<String, String> params) {
		String accessToken = params.getOrDefault("access_token", "");
		String phoneNo = accessTokens.get(accessToken);
		if (phoneNo == null) {
			return failure(ApiResponseFlags.INVALID_ACCESS_TOKEN, "Your session has expired, please sign in again");
		}
		return loginAnswer(accounts.get(phoneNo), accessToken);
	}

	private JsonObject loginAnswer(JsonObject account, String accessToken) {
		JsonObject user = account.deepCopy();
		user.addProperty("access_token", accessToken);
		JsonObject autos = new JsonObject();
		autos.addProperty("currency", "INR");
		autos.addProperty("distance_unit", "km");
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
	 * Serves a form-encoded POST endpoint with a JSON answer.
	 */
	private void route(String path, Function<Map<String, String>, JsonObject> handler) {
		server.createContext(path, exchange -> {
			try {
				byte[] body = handler.apply(formParams(exchange)).toString().getBytes(StandardCharsets.UTF_8);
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
		Map<String, String> params = new HashMap<>();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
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

	/** The city the regions are offered in: the stand-in serves one. */
	private static final int CITY = 1;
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

	private void addRegion(int regionId, String name, int vehicleType, double fixedFare) {
		JsonObject fares = new JsonObject();
		fares.addProperty("currency", "INR");
		fares.addProperty("fare_fixed", fixedFare);
		JsonObject region = new JsonObject();
		region.addProperty("region_id", regionId);
		region.addProperty("region_name", name);
		region.addProperty("vehicle_type", vehicleType);
		region.addProperty("ride_type", RideTypeValue.NORMAL.getOrdinal());
		region.add("fare_structure", fares);
		regions.put(regionId, region);
	}

	/**
	 * The drivers near the pickup sent (of the region sent, if one is), nearest first with their
	 * ETA, and every region with the ETA of its nearest driver ("" with none near). "show_all=1"
	 * leaves no driver out for being far.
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
		JsonObject regionAsked = null;
		if (params.containsKey("region_id")) {
			regionAsked = regions.get(Integer.valueOf(params.get("region_id")));
			if (regionAsked == null) {
				return failure(ApiResponseFlags.ACTION_FAILED, "This vehicle type is not offered here");
			}
		}
		boolean showAll = "1".equals(params.get("show_all"));

		List<PlacedDriver> near = new ArrayList<>();
		for (PlacedDriver driver : drivers.values()) {
			if (showAll || MapUtils.distance(pickup, driver.latLng) <= NEARBY_RADIUS) {
				near.add(driver);
			}
		}
		near.sort(Comparator.comparingDouble(driver -> MapUtils.distance(pickup, driver.latLng)));

		JsonArray driversAnswer = new JsonArray();
		for (PlacedDriver driver : near) {
			if (regionAsked == null || regionAsked.get("vehicle_type").getAsInt() == driver.vehicleType) {
				JsonObject entry = new JsonObject();
				entry.addProperty("driver_id", driver.id);
				entry.addProperty("latitude", driver.latLng.latitude);
				entry.addProperty("longitude", driver.latLng.longitude);
				entry.addProperty("vehicle_type", driver.vehicleType);
				entry.add("region_ids", regionIdsOf(driver.vehicleType));
				entry.addProperty("eta", eta(pickup, driver));
				driversAnswer.add(entry);
			}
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

		JsonObject rides = new JsonObject();
		rides.addProperty("name", "Rides");
		JsonArray supported = new JsonArray();
		supported.add(ServiceTypeValue.NORMAL.getType());
		rides.add("supported_ride_types", supported);
		rides.addProperty("schedule_available", 1);
		JsonArray serviceTypes = new JsonArray();
		serviceTypes.add(rides);

		JsonObject answer = flag(ApiResponseFlags.ACTION_COMPLETE);
		answer.add("drivers", driversAnswer);
		answer.add("regions", regionsAnswer);
		answer.add("service_types", serviceTypes);
		answer.addProperty("fare_factor", fareFactor);
		answer.addProperty("city", CITY);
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
}
