/*
 * STAND-IN for Google Play services' map renderer (see MapsRenderer): one marker on a StandInMap
 * (the client's marker delegate, com.google.android.gms.internal.maps.zzt). It keeps what the
 * marker is (position, icon image, anchor, rotation, title, snippet, visibility, tag) until it is
 * removed; a removed marker is off the map and takes no more changes.
 */
package mapsrenderer;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

final class StandInMarker extends MapObject {

	final zzt delegate = Delegates.of(zzt.class, this);
	private final StandInMap map;
	private LatLng position;
	private Bitmap icon;
	private final float anchorU, anchorV;
	private float rotation;
	/**
	 * These are fixed when the marker is made; this stub has no counterpart of the public Marker's
	 * setAnchor, setTitle or setSnippet.
	 */
	private final String title, snippet;
	private Object tag;

	StandInMarker(StandInMap map, String id, MarkerOptions options) {
		super(id, options.isVisible());
		this.map = map;
		position = options.getPosition();
		icon = options.getIcon() == null ? null : Icons.of(options.getIcon().zzb()).image();
		anchorU = options.getAnchorU();
		anchorV = options.getAnchorV();
		rotation = options.getRotation();
		title = options.getTitle();
		snippet = options.getSnippet();
	}

	@Override
	void takeOffMap() {
		map.removed(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		if (!isRemoved()) {
			this.position = position;
		}
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		if (!isRemoved()) {
			this.rotation = rotation;
		}
	}

	/** setIcon; null puts the default marker back. */
	public void zzg(IObjectWrapper descriptor) {
		if (!isRemoved()) {
			icon = descriptor == null ? null : Icons.of(descriptor).image();
		}
	}

	/** The image shown, or null for the default marker. */
	Bitmap icon() {
		return icon;
	}

	/** Where on the icon the position is, as fractions of its width and height. */
	float[] anchor() {
		return new float[]{anchorU, anchorV};
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** setTag */
	public void zze(IObjectWrapper tag) {
		this.tag = ObjectWrapper.unwrap(tag);
	}

	/** getTag */
	public IObjectWrapper zzk() {
		return ObjectWrapper.wrap(tag);
	}

	/** equals: the same marker */
	public boolean zzj(zzt other) {
		return other == delegate;
	}

	@Override
	public String toString() {
		return "marker " + getId() + " at " + position;
	}
}
