package product.clicklabs.jugnoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import product.clicklabs.jugnoo.StandInServer;
import product.clicklabs.jugnoo.MainThread;

@RunWith(RobolectricTestRunner.class)
public class StreamClientTest {

	private final StreamClient streamClient = new StreamClient();
	/**
	 * A copy-on-write list, because the test thread reads it while the stream may still be adding
	 * lines.
	 */
	private final List<String> lines = new CopyOnWriteArrayList<>();
	/**
	 * Driver 7, the pickup and a token, filled in by startServer; it is both passed to
	 * startLocationStream and returned by getParams.
	 */
	private final HashMap<String, String> params = new HashMap<>();
	private ApiServer server;

	/** The listener as the home screen gives it: the driver-to-pickup params, the lines it gets. */
	private final StreamClient.LocationStreamCallback callback = new StreamClient.LocationStreamCallback() {
		@Override
		public HashMap<String, String> getParams() {
			return params;
		}

		@Override
		public void onLocation(String line) {
			lines.add(line);
		}
	};

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		params.put("access_token", "token");
		params.put("driver_id", "7");
		params.put("pickup_latitude", "30.7333");
		params.put("pickup_longitude", "76.7794");
	}

	@After
	public void stopServer() {
		streamClient.disconnect();
		StandInServer.stop(server);
	}

	private boolean received(double latitude) {
		// Matches the JSON text, so 30.70 is searched for as "latitude":30.7, the way Java prints
		// that double.
		return lines.stream().anyMatch(line -> line.contains("\"latitude\":" + latitude));
	}

	@Test
	public void theDriversLocationsReachTheListenerAsTheyAreReported() throws Exception {
		server.moveDriver("7", 30.70, 76.70);
		streamClient.startLocationStream(params, callback);
		MainThread.runUntil(() -> received(30.70));
		server.moveDriver("7", 30.71, 76.71);
		MainThread.runUntil(() -> received(30.71));

		// Entry 0 is the stream's greeting, which comes before any location; entry 2 is the second
		// location, 30.71.
		assertEquals("streaming real time data", lines.get(0));
		JSONObject location = new JSONObject(lines.get(2));
		assertEquals(30.71, location.getDouble("latitude"), 0);
		assertEquals(76.71, location.getDouble("longitude"), 0);
	}

	@Test
	public void aDroppedStreamReconnectsFiveSecondsLaterAndAnEndedOneCanBeStartedAgain() throws Exception {
		server.moveDriver("7", 30.70, 76.70);
		streamClient.startLocationStream(params, callback);
		MainThread.runUntil(() -> received(30.70));

		// The connection drops: the server goes away and comes back at the same address
		int port = URI.create(server.getUrl()).getPort();
		server.stop();
		server = new ApiServer(port);
		server.start();
		server.moveDriver("7", 30.71, 76.71);
		MainThread.runUntil(() -> {
			// Each pass moves the main looper five seconds on, which runs the reconnect the client
			// scheduled after the drop.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			return received(30.71);
		});

		server.endDriverTrack("7");
		server.moveDriver("7", 30.72, 76.72);
		// The server has ended the track, so the stream is started again on each pass until 30.72
		// arrives.
		MainThread.runUntil(() -> {
			streamClient.startLocationStream(params, callback);
			return received(30.72);
		});
	}

	@Test
	public void aStreamDisconnectedAfterItDroppedIsNotReopened() throws Exception {
		server.moveDriver("7", 30.70, 76.70);
		streamClient.startLocationStream(params, callback);
		MainThread.runUntil(() -> received(30.70));
		int port = URI.create(server.getUrl()).getPort();
		server.stop();
		// the reconnect is due in five seconds; the screen stops tracking before then
		MainThread.runUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		streamClient.disconnect();
		server = new ApiServer(port);
		server.start();
		server.moveDriver("7", 30.71, 76.71);
		// Five seconds on the looper and one in real time would let a reopened stream deliver
		// 30.71, and none arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Thread.sleep(1000);
		assertFalse(received(30.71));
	}

	@Test
	public void aStreamDisconnectedWhileALocationIsHandledLetsGoOfItsThread() throws Exception {
		// handling is released when the callback starts on a location, and handled lets the
		// callback return; reader keeps the thread the callback runs on.
		Semaphore handling = new Semaphore(0), handled = new Semaphore(0);
		Thread[] reader = new Thread[1];
		server.moveDriver("7", 30.70, 76.70);
		streamClient.startLocationStream(params, new StreamClient.LocationStreamCallback() {
			@Override
			public HashMap<String, String> getParams() {
				return params;
			}

			@Override
			public void onLocation(String line) {
				if (line.contains("latitude")) {
					reader[0] = Thread.currentThread();
					handling.release();
					handled.acquireUninterruptibly();
				}
			}
		});
		assertTrue(handling.tryAcquire(10, TimeUnit.SECONDS));
		// two more locations come in together while the first is handled
		server.moveDriver("7", 30.71, 76.71);
		server.moveDriver("7", 30.72, 76.72);
		// Gives both new locations time to arrive while the reader is still held on 30.70.
		Thread.sleep(300);
		handled.release();
		assertTrue(handling.tryAcquire(10, TimeUnit.SECONDS));
		// the screen stops tracking while 30.71 is handled, 30.72 already read in
		streamClient.disconnect();
		handled.release();
		// Once it is let go after the disconnect, the reader thread may live on, but none of its
		// frames may still be in StreamClient.
		MainThread.runUntil(() -> Arrays.stream(reader[0].getStackTrace())
				.noneMatch(frame -> frame.getClassName().startsWith(StreamClient.class.getName())));
	}
}
