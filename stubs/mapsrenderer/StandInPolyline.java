/*
 * STAND-IN for Google Play services' map renderer (see MapsRenderer): one polyline on a StandInMap
 * (the client's polyline delegate, com.google.android.gms.internal.maps.zzz). It keeps its points,
 * colour, width and visibility until it is removed.
 */
package mapsrenderer;

import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

final class StandInPolyline extends MapObject {

	final zzz delegate = Delegates.of(zzz.class, this);
	private final StandInMap map;
	private List<LatLng> points;
	private int color;
	private float width;

	StandInPolyline(StandInMap map, String id, PolylineOptions options) {
		super(id, options.isVisible());
		this.map = map;
		// Of the options, only points, colour, width and visibility are kept; pattern, z-index and
		// the rest are dropped.
		points = new ArrayList<>(options.getPoints());
		color = options.getColor();
		width = options.getWidth();
	}

	@Override
	void takeOffMap() {
		map.removed(this);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<>(points);
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<>(points);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/** equals: the same polyline */
	public boolean zzb(zzz other) {
		return other == delegate;
	}

	@Override
	public String toString() {
		return "polyline " + getId() + " through " + points.size() + " points";
	}
}
