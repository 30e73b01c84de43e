package product.clicklabs.jugnoo.home.trackinglog;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver's positions in a ride as the rider's map followed them, kept by ride (engagement)
 * while the app runs: each position reported, and each move of the driver's marker with how it
 * moved (a TrackingLogModeValue ordinal, 0 for a plain report). clearLogs() drops them as the
 * rider leaves the ride's screens.
 */
public class DriverLocationLogger {

	/** One entry: the marker went from one point to another, facing the bearing, over the duration. */
	private static class Entry {
		final LatLng from, to;
		final float bearing;
		final int mode, durationMillis;

		Entry(LatLng from, float bearing, int mode, LatLng to, int durationMillis) {
			this.from = from;
			this.bearing = bearing;
			this.mode = mode;
			this.to = to;
			this.durationMillis = durationMillis;
		}
	}

	/**
	 * Held in memory only and lost with the process. Each ride's list grows with every position
	 * until clearLogs() empties all rides at once.
	 */
	private final Map<Integer, List<Entry>> logs = new HashMap<>();

	public void addLog(int engagementId, LatLng from, float bearing, int mode, LatLng to, int durationMillis) {
		List<Entry> rideLogs = logs.get(engagementId);
		if (rideLogs == null) {
			rideLogs = new ArrayList<>();
			logs.put(engagementId, rideLogs);
		}
		rideLogs.add(new Entry(from, bearing, mode, to, durationMillis));
	}

	/** A position the driver reported. */
	public void saveDriverLocation(int engagementId, LatLng latLng) {
		// A plain report is logged as a move of zero length and duration, with bearing 0 and mode
		// 0.
		addLog(engagementId, latLng, 0f, 0, latLng, 0);
	}

	public void clearLogs() {
		logs.clear();
	}
}
