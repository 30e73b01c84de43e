package product.clicklabs.jugnoo.room;

import androidx.room.Room;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;

/**
 * Opens the device's databases for the screens that use them.
 */
public class DBObject {

	public static final DBObject INSTANCE = new DBObject();

	private DBObject() {
	}

	/** Opens the recent searches database; the caller closes it when done with it. */
	public SearchLocationDB getSearchLocationDb() {
		// Each call builds a new database object on the same file, so callers must not assume they
		// share one instance.
		return Room.databaseBuilder(MyApplication.getInstance(), SearchLocationDB.class, "search_location_db").build();
	}
}
