package product.clicklabs.jugnoo.room.apis;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.room.model.SearchLocation;
import product.clicklabs.jugnoo.utils.Log;

/**
 * Reads and writes the recent searches off the main thread, one at a time in order; what is read
 * is handed back on the main thread.
 */
public class DBCoroutine {

	public static final DBCoroutine INSTANCE = new DBCoroutine();

	/**
	 * A single thread runs the tasks one by one in the order they were queued, so a read queued
	 * after a write sees that write.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/** The database of the home screen now open, read by its place search. */
	private SearchLocationDB database;

	private DBCoroutine() {
	}

	public void setDatabase(SearchLocationDB database) {
		this.database = database;
	}

	public void insertSearchLocation(SearchLocationDB db, SearchLocation searchLocation) {
		executor.execute(() -> {
			try {
				db.searchLocationDao().insert(searchLocation);
			} catch (RuntimeException e) {
				Log.e("DBCoroutine", "write: " + e);
			}
		});
	}

	/** Hands the recent pickups (addressType 0) or drops (1), the latest first, to the callback. */
	public void getSearchLocations(int addressType, Callback callback) {
		// The database is taken now, not when the task runs, so a later setDatabase does not
		// change which one this read uses. If none is set, the read fails inside the task.
		SearchLocationDB db = database;
		executor.execute(() -> {
			List<SearchLocation> searchLocations;
			try {
				searchLocations = db.searchLocationDao().getSearchLocations(addressType);
			} catch (RuntimeException e) {
				Log.e("DBCoroutine", "read: " + e);
				// On a failed read the callback is never called.
				return;
			}
			// Posted to the main looper so that the callback may touch views.
			new Handler(Looper.getMainLooper()).post(() -> callback.onSearchLocations(searchLocations));
		});
	}

	public interface Callback {
		void onSearchLocations(List<SearchLocation> searchLocations);
	}
}
