/*
 * STAND-IN for Google Play services' map renderer (see MapsRenderer): the model behind one
 * GoogleMap (the client's IGoogleMapDelegate). It draws no tiles; it keeps the camera, the
 * markers and polylines, the padding, the map type, style and layers, and the UI settings, and
 * moves the camera as the renderer does: moveCamera at once, animateCamera frame by frame over its
 * duration, a drag on the map view (MapSurface) pans it. The camera listeners are called on the
 * main thread after the change, in the renderer's order: move started (with its reason), move
 * (each frame), then idle, or move canceled when another move cuts an animation short.
 */
package mapsrenderer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzc;
import com.google.android.gms.maps.internal.zzh;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.internal.zzr;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StandInMap {

	/**
	 * The limits are fixed here, while the real renderer's maximum zoom depends on the map type
	 * and the place shown.
	 */
	static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;
	/** How long animateCamera without a duration takes, in ms. */
	static final int DEFAULT_ANIMATION_MS = 300;
	private static final long FRAME_MS = 16;
	/** The world's width at zoom 0, in dp. */
	private static final double TILE_DP = 256;

	final IGoogleMapDelegate delegate = Delegates.of(IGoogleMapDelegate.class, this);
	private final Context context;
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final Map<String, StandInMarker> markers = new LinkedHashMap<>();
	private final Map<String, StandInPolyline> polylines = new LinkedHashMap<>();
	private int nextMarker, nextPolyline;
	private View view;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
	private Animation animation;
	private final int[] padding = new int[4];
	private int mapType = GoogleMap.MAP_TYPE_NORMAL;
	private boolean trafficEnabled, myLocationEnabled;
	private MapStyleOptions style;
	private com.google.android.gms.maps.internal.zzt moveStartedListener;
	private zzr moveListener;
	private zzp moveCanceledListener;
	private zzn idleListener;
	private zzar markerClickListener;
	private zzh infoWindowAdapter;

	StandInMap(Context context) {
		this.context = context;
	}

	void setView(View view) {
		this.view = view;
	}

	int width() {
		return view == null ? 0 : view.getWidth();
	}

	int height() {
		return view == null ? 0 : view.getHeight();
	}

	private float density() {
		return context.getResources().getDisplayMetrics().density;
	}

	// ---- camera

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void moveCamera(IObjectWrapper update) {
		CameraPosition to = CameraUpdates.of(update).apply(this, camera);
		cancelAnimation();
		camera = clamp(to);
		post(() -> {
			moveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
			moved();
			idle();
		});
	}

	public void animateCamera(IObjectWrapper update) {
		animateCameraWithDurationAndCallback(update, DEFAULT_ANIMATION_MS, null);
	}

	public void animateCameraWithCallback(IObjectWrapper update, zzc callback) {
		animateCameraWithDurationAndCallback(update, DEFAULT_ANIMATION_MS, callback);
	}

	public void animateCameraWithDurationAndCallback(IObjectWrapper update, int durationMs, zzc callback) {
		if (durationMs <= 0) {
			throw new IllegalArgumentException("durationMs must be positive");
		}
		CameraPosition to = clamp(CameraUpdates.of(update).apply(this, camera));
		cancelAnimation();
		Animation started = new Animation(camera, to, durationMs, callback);
		animation = started;
		post(() -> moveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION));
		mainThread.postDelayed(started, FRAME_MS);
	}

	public void stopAnimation() {
		cancelAnimation();
	}

	/** Pans the camera by the given pixels, as a drag on the map does. */
	void scrollBy(float dxPx, float dyPx) {
		double worldPx = TILE_DP * density() * Math.pow(2, camera.zoom);
		double x = worldX(camera.target.longitude) + dxPx / worldPx;
		double y = Math.max(0, Math.min(1, worldY(camera.target.latitude) + dyPx / worldPx));
		camera = new CameraPosition(new LatLng(latitudeAt(y), x * 360 - 180), camera.zoom, camera.tilt, camera.bearing);
	}

	/** The zoom at which the bounds fill the map less its padding and the given padding on each side. */
	float zoomToFit(LatLngBounds bounds, int boundsPadding) {
		double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		if (lngSpan < 0) {
			lngSpan += 360;
		}
		double xSpan = lngSpan / 360;
		double ySpan = worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude);
		double widthDp = (width() - padding[0] - padding[2] - 2 * boundsPadding) / density();
		double heightDp = (height() - padding[1] - padding[3] - 2 * boundsPadding) / density();
		double zoomX = xSpan == 0 ? MAX_ZOOM : log2(widthDp / (xSpan * TILE_DP));
		double zoomY = ySpan == 0 ? MAX_ZOOM : log2(heightDp / (ySpan * TILE_DP));
		return (float) Math.min(zoomX, zoomY);
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}

	/** Where a longitude is across the world's Mercator square, 0 to 1 from west to east. */
	private static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** Where a latitude is down the world's Mercator square, 0 to 1 from north to south. */
	private static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double latitudeAt(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	/**
	 * Only the zoom is clamped here; the real renderer also limits the tilt, and allows less of it
	 * at low zoom.
	 */
	private static CameraPosition clamp(CameraPosition position) {
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
		return zoom == position.zoom ? position : new CameraPosition(position.target, zoom, position.tilt, position.bearing);
	}

	private void cancelAnimation() {
		Animation cut = animation;
		if (cut == null) {
			return;
		}
		animation = null;
		mainThread.removeCallbacks(cut);
		post(() -> {
			if (moveCanceledListener != null) {
				call(moveCanceledListener::onCameraMoveCanceled);
			}
			if (cut.callback != null) {
				call(cut.callback::onCancel);
			}
		});
	}

	/** A camera animation: each frame puts the camera part of the way, linearly in time. */
	private final class Animation implements Runnable {
		private final CameraPosition from, to;
		private final long start = SystemClock.uptimeMillis();
		private final int durationMs;
		private final zzc callback;

		Animation(CameraPosition from, CameraPosition to, int durationMs, zzc callback) {
			this.from = from;
			this.to = to;
			this.durationMs = durationMs;
			this.callback = callback;
		}

		@Override
		public void run() {
			if (animation != this) {
				return;
			}
			float f = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) durationMs);
			if (f >= 1f) {
				animation = null;
				camera = to;
				moved();
				if (callback != null) {
					call(callback::onFinish);
				}
				idle();
				return;
			}
			double lngDelta = to.target.longitude - from.target.longitude;
			if (lngDelta > 180) {
				lngDelta -= 360;
			} else if (lngDelta < -180) {
				lngDelta += 360;
			}
			camera = new CameraPosition(new LatLng(from.target.latitude + (to.target.latitude - from.target.latitude) * f,
					from.target.longitude + lngDelta * f), from.zoom + (to.zoom - from.zoom) * f,
					from.tilt + (to.tilt - from.tilt) * f, from.bearing + (to.bearing - from.bearing) * f);
			moved();
			mainThread.postDelayed(this, FRAME_MS);
		}
	}

	// ---- camera listeners, called on the main thread

	void moveStarted(int reason) {
		if (moveStartedListener != null) {
			call(() -> moveStartedListener.onCameraMoveStarted(reason));
		}
	}

	void moved() {
		if (moveListener != null) {
			call(moveListener::onCameraMove);
		}
	}

	void idle() {
		if (idleListener != null) {
			call(idleListener::onCameraIdle);
		}
	}

	/** Runs on the main thread after what is running there now, as the renderer reports changes. */
	void post(Runnable report) {
		mainThread.post(report);
	}

	/** The stand-in is stopped: nothing more is reported. */
	void stop() {
		animation = null;
		mainThread.removeCallbacksAndMessages(null);
	}

	private interface ListenerCall {
		void run() throws android.os.RemoteException;
	}

	private static void call(ListenerCall listenerCall) {
		try {
			listenerCall.run();
		} catch (android.os.RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setOnCameraMoveStartedListener(com.google.android.gms.maps.internal.zzt listener) {
		moveStartedListener = listener;
	}

	public void setOnCameraMoveListener(zzr listener) {
		moveListener = listener;
	}

	public void setOnCameraMoveCanceledListener(zzp listener) {
		moveCanceledListener = listener;
	}

	public void setOnCameraIdleListener(zzn listener) {
		idleListener = listener;
	}

	/**
	 * The listener is only kept and is never called here, since no tap reaches a marker; the real
	 * renderer calls it when a marker is tapped.
	 */
	public void setOnMarkerClickListener(zzar listener) {
		markerClickListener = listener;
	}

	/**
	 * The adapter is only kept: this stub shows no info window.
	 */
	public void setInfoWindowAdapter(zzh adapter) {
		infoWindowAdapter = adapter;
	}

	// ---- markers and polylines

	public com.google.android.gms.internal.maps.zzt addMarker(MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("Position must be specified");
		}
		StandInMarker marker = new StandInMarker(this, "m" + nextMarker++, options);
		markers.put(marker.getId(), marker);
		return marker.delegate;
	}

	public com.google.android.gms.internal.maps.zzz addPolyline(PolylineOptions options) {
		StandInPolyline polyline = new StandInPolyline(this, "pl" + nextPolyline++, options);
		polylines.put(polyline.getId(), polyline);
		return polyline.delegate;
	}

	void removed(StandInMarker marker) {
		markers.remove(marker.getId());
	}

	void removed(StandInPolyline polyline) {
		polylines.remove(polyline.getId());
	}

	/** The markers on the map, oldest first. */
	List<StandInMarker> markers() {
		return new ArrayList<>(markers.values());
	}

	/** The polylines on the map, oldest first. */
	List<StandInPolyline> polylines() {
		return new ArrayList<>(polylines.values());
	}

	public void clear() {
		for (StandInMarker marker : markers()) {
			marker.remove();
		}
		for (StandInPolyline polyline : polylines()) {
			polyline.remove();
		}
	}

	// ---- what the map shows and how

	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

	/** The padding set last: left, top, right, bottom. */
	int[] padding() {
		return padding.clone();
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
		}
		myLocationEnabled = enabled;
	}

	/** Takes a style that is a JSON array of styling rules; anything else is refused, as the renderer does. */
	public boolean setMapStyle(MapStyleOptions options) {
		if (options == null) {
			style = null;
			return true;
		}
		try {
			new JSONArray(styleJson(options));
		} catch (JSONException | NullPointerException e) {
			return false;
		}
		style = options;
		return true;
	}

	/** The style's JSON, read from the parcel the client sends it to the renderer in. */
	private static String styleJson(MapStyleOptions options) {
		Parcel parcel = Parcel.obtain();
		try {
			options.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			int end = SafeParcelReader.validateObjectHeader(parcel);
			while (parcel.dataPosition() < end) {
				int header = SafeParcelReader.readHeader(parcel);
				if (SafeParcelReader.getFieldId(header) == 2) {
					return SafeParcelReader.createString(parcel, header);
				}
				SafeParcelReader.skipUnknownField(parcel, header);
			}
			return null;
		} finally {
			parcel.recycle();
		}
	}

	MapStyleOptions style() {
		return style;
	}

	public IUiSettingsDelegate getUiSettings() {
		return uiSettings.delegate;
	}

	/** The map's UI settings: the renderer draws no controls here, so each toggle is only kept. */
	static final class UiSettings {
		final IUiSettingsDelegate delegate = Delegates.of(IUiSettingsDelegate.class, this);
		private boolean zoomControls = true, myLocationButton = true, scrollGestures = true, zoomGestures = true,
				tiltGestures = true, rotateGestures = true, compass = true;

		public void setZoomControlsEnabled(boolean enabled) {
			zoomControls = enabled;
		}

		public boolean isZoomControlsEnabled() {
			return zoomControls;
		}

		public void setMyLocationButtonEnabled(boolean enabled) {
			myLocationButton = enabled;
		}

		public boolean isMyLocationButtonEnabled() {
			return myLocationButton;
		}

		public void setScrollGesturesEnabled(boolean enabled) {
			scrollGestures = enabled;
		}

		public boolean isScrollGesturesEnabled() {
			return scrollGestures;
		}

		public void setZoomGesturesEnabled(boolean enabled) {
			zoomGestures = enabled;
		}

		public boolean isZoomGesturesEnabled() {
			return zoomGestures;
		}

		public void setTiltGesturesEnabled(boolean enabled) {
			tiltGestures = enabled;
		}

		public boolean isTiltGesturesEnabled() {
			return tiltGestures;
		}

		public void setRotateGesturesEnabled(boolean enabled) {
			rotateGestures = enabled;
		}

		public boolean isRotateGesturesEnabled() {
			return rotateGestures;
		}

		public void setCompassEnabled(boolean enabled) {
			compass = enabled;
		}

		public boolean isCompassEnabled() {
			return compass;
		}

		public void setAllGesturesEnabled(boolean enabled) {
			scrollGestures = zoomGestures = tiltGestures = rotateGestures = enabled;
		}
	}

	boolean scrollGesturesEnabled() {
		return uiSettings.scrollGestures;
	}
}
