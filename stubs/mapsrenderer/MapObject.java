/*
 * STAND-IN for Google Play services' map renderer (see MapsRenderer): what a marker and a polyline
 * on a StandInMap have alike: an id, whether it is shown, and being taken off the map once.
 */
package mapsrenderer;

abstract class MapObject {

	private final String id;
	private boolean visible, removed;

	MapObject(String id, boolean visible) {
		this.id = id;
		this.visible = visible;
	}

	public String getId() {
		return id;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		if (!removed) {
			removed = true;
			takeOffMap();
		}
	}

	boolean isRemoved() {
		return removed;
	}

	abstract void takeOffMap();

	/** hashCode */
	public int zzj() {
		return id.hashCode();
	}
}
