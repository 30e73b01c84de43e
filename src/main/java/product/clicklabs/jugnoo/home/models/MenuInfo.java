package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An entry of the drawer menu the server sends for the rider's city. Entries are told apart by
 * their tag (a MenuInfoTags value), so a list is searched with {@code new MenuInfo(tag)}.
 */
public class MenuInfo {

	@Expose
	@SerializedName("tag")
	private String tag;

	/** The row's text in the drawer. */
	@Expose
	@SerializedName("name")
	private String name;

	/**
	 * Builds a search key only; its name stays null.
	 */
	public MenuInfo(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// The tag alone decides equality, so a null tag equals nothing, not even itself.
		return o instanceof MenuInfo && tag != null && tag.equals(((MenuInfo) o).tag);
	}

	@Override
	public int hashCode() {
		return tag == null ? 0 : tag.hashCode();
	}
}
