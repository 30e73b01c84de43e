package product.clicklabs.jugnoo.config;

/**
 * Settings of the app: the server it talks to and the client id it names itself by.
 */
public class Config {

	/**
	 * The API server's address, a setting: the system property "server.url", else the server on
	 * this machine (the stand-in of stubs/apiserver listens there by default).
	 */
	public static String getServerUrl() {
		return System.getProperty("server.url", "http://127.0.0.1:8090");
	}

	/**
	 * The client id of the rides app, sent with the sign-in and used as the default opened client.
	 */
	public static String getAutosClientId() {
		return "rides";
	}
}
