package product.clicklabs.jugnoo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.RidePath;

/**
 * The app's database on the device: the path the driver covered in each ride, segment by
 * segment as the ride-path poll brings them, so that the path is drawn again without asking the
 * server for all of it. The ride meant is the one on (Data.autoData's engagement).
 */
public class Database extends SQLiteOpenHelper {

	private static final String TABLE_RIDE_PATHS = "ride_paths";

	public Database(Context context) {
		// This is version 1. onUpgrade makes no change, so a new schema also needs code there.
		super(context, "app_database", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key (engagement_id, id) lets ids repeat across rides. It also lets a segment sent
		// again replace the one kept.
		db.execSQL("CREATE TABLE " + TABLE_RIDE_PATHS + " (engagement_id TEXT, id INTEGER, source_latitude REAL,"
				+ " source_longitude REAL, destination_latitude REAL, destination_longitude REAL,"
				+ " PRIMARY KEY (engagement_id, id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the only one
	}

	/** The ride's segments, in the order of their ids. */
	public ArrayList<RidePath> getRidePaths() {
		ArrayList<RidePath> ridePaths = new ArrayList<>();
		try (Cursor cursor = getReadableDatabase().query(TABLE_RIDE_PATHS, new String[]{"id", "source_latitude",
						"source_longitude", "destination_latitude", "destination_longitude"}, "engagement_id = ?",
				new String[]{engagementId()}, null, null, "id")) {
			while (cursor.moveToNext()) {
				ridePaths.add(new RidePath(cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2),
						cursor.getDouble(3), cursor.getDouble(4)));
			}
		}
		return ridePaths;
	}

	/** The highest id of the ride's segments kept; 0 with none. */
	public long getLastRidePathId() {
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(id) FROM " + TABLE_RIDE_PATHS
				+ " WHERE engagement_id = ?", new String[]{engagementId()})) {
			// MAX over no rows gives one NULL row, which getLong reads as 0, so a new ride starts
			// from 0.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		}
	}

	/** Keeps the ride's new segments; one already kept (by id) is replaced. */
	public void insertRidePaths(ArrayList<RidePath> ridePaths) {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction for the batch keeps all the segments or none, and it commits once
		// instead of per row.
		db.beginTransaction();
		try {
			for (RidePath ridePath : ridePaths) {
				ContentValues values = new ContentValues();
				values.put("engagement_id", engagementId());
				values.put("id", ridePath.id);
				values.put("source_latitude", ridePath.sourceLatitude);
				values.put("source_longitude", ridePath.sourceLongitude);
				values.put("destination_latitude", ridePath.destinationLatitude);
				values.put("destination_longitude", ridePath.destinationLongitude);
				db.insertWithOnConflict(TABLE_RIDE_PATHS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static String engagementId() {
		// This is read on every call, so each query follows the ride that is on at that moment.
		return Data.autoData == null ? "" : Data.autoData.getEngagementId();
	}
}
