/*
 * Declares the Room database of recent places, a single search_location table at schema version 1,
 * and the DAO through which DBCoroutine writes and reads it on its background thread.
 */
package product.clicklabs.jugnoo.room.database;

import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RoomDatabase;

import java.util.List;

import product.clicklabs.jugnoo.room.model.SearchLocation;

/**
 * The device's database of recent searches (Room).
 */
@Database(entities = {SearchLocation.class}, version = 1, exportSchema = false)
public abstract class SearchLocationDB extends RoomDatabase {

	public abstract SearchLocationDao searchLocationDao();

	@Dao
	public interface SearchLocationDao {

		/**
		 * With the entity's unique index on address and addressType, REPLACE deletes the older row
		 * of that place and inserts this one, so its new time puts it first in the query below.
		 */
		@Insert(onConflict = OnConflictStrategy.REPLACE)
		void insert(SearchLocation searchLocation);

		/** The places of one kind (0 pickups, 1 drops), the latest first. */
		@Query("SELECT * FROM search_location WHERE addressType = :addressType ORDER BY time DESC")
		List<SearchLocation> getSearchLocations(int addressType);
	}
}
