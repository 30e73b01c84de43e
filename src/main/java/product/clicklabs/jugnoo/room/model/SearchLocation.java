package product.clicklabs.jugnoo.room.model;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A place the rider rode from or to, kept on the device for the place search's recent searches.
 * One row a place and kind: the same address stored again replaces the older row.
 */
@Entity(tableName = "search_location", indices = {@Index(value = {"address", "addressType"}, unique = true)})
public class SearchLocation {

	// Left 0 by the constructor so that Room assigns it on insert; a replaced place gets a new id.
	@PrimaryKey(autoGenerate = true)
	public int id;
	public final double latitude;
	public final double longitude;
	public final String name;
	public final String address;
	/** The rider's saved address the place was, "0" or empty when none. */
	public final String addressId;
	/** When the place was used, in milliseconds since the epoch. */
	public final long time;
	/** 0 a pickup, 1 a drop. */
	public final int addressType;

	public SearchLocation(double latitude, double longitude, String name, String address, String addressId, long time,
						  int addressType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
		this.address = address;
		this.addressId = addressId;
		this.time = time;
		this.addressType = addressType;
	}
}
