/*
 * STAND-IN for the app's API server (rides, dispatch, delivery orders), which cannot be had here.
 * A plain HTTP server on 127.0.0.1 that answers the endpoints the app calls from what they send,
 * keeping its state in memory. Sign-in is a service that is not rebuilt: a phone number signs in
 * with the one-time password the server "sends" (kept in an outbox and printed), and the access
 * token it issues is accepted by the token sign-in afterwards.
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PaymentOption;

public class ApiServer {

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> outbox = new ConcurrentHashMap<>();       // phone -> OTP sent
	private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>(); // phone -> user
	private final Map<String, String> accessTokens = new ConcurrentHashMap<>(); // token -> phone
	private final Map<Integer, JsonArray> tutorials = new ConcurrentHashMap<>(); // section -> pages

	/**
	 * Listens on 127.0.0.1 at the given port (0: any free one) once {@link #start()} is called.
	 */
	public ApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		route("/v4/customer/generate_login_otp", this::generateLoginOtp);
		route("/v4/customer/verify_otp", this::verifyOtp);
		route("/v3/customer/login_using_access_token", this::loginUsingAccessToken);
		route("/get_tutorials", this::getTutorials);
		tutorials.put(TUTORIAL_SECTION_HOME, pages(
				"Set your pickup", "Move the map to put the pin where the driver should meet you.",
				"Choose your ride", "Pick a vehicle and see its fare before you book.",
				"Track your driver", "Follow the driver on the map until they arrive."));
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
}
