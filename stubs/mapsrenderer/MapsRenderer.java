/*
 * STAND-IN for Google Play services' map renderer, which is not on this machine: the real
 * play-services-maps client (17.0.0) compiles and runs, but the renderer it loads from Google Play
 * services never comes, so getMapAsync never calls back and BitmapDescriptorFactory throws
 * "IBitmapDescriptorFactory is not initialized". install() puts this stand-in where the client
 * keeps the renderer it has loaded:
 * - the client's creator (com.google.android.gms.maps.internal.zze, "ICreator"), which the client
 *   loads once from Google Play services and keeps in a private static field of
 *   com.google.android.gms.maps.internal.zzbz; the stand-in's creator is set there (by reflection:
 *   the client has no setter for it), so SupportMapFragment, MapsInitializer and getMapAsync run
 *   the client's own code against the stand-in;
 * - CameraUpdateFactory.zza and BitmapDescriptorFactory.zza, the client's public setters for the
 *   camera update factory and the bitmap descriptor factory, as MapsInitializer sets them.
 * The renderer's map model is StandInMap (camera, markers, polylines, padding, settings held in
 * memory; no tiles are drawn); the map fragment's view is MapSurface, a blank view a drag pans.
 */
package mapsrenderer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class MapsRenderer {

	private MapsRenderer() {
	}

	/** Makes the maps client use this stand-in as its renderer, from now on in this process. */
	public static void install(Context context) {
		Context app = context.getApplicationContext();
		Creator creator = new Creator(app);
		zze delegate = Delegates.of(zze.class, creator);
		try {
			Field loaded = null;
			for (Field field : zzbz.class.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == zze.class) {
					loaded = field;
				}
			}
			if (loaded == null) {
				throw new IllegalStateException("the maps client keeps no creator to stand in for");
			}
			loaded.setAccessible(true);
			loaded.set(null, delegate);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		CameraUpdateFactory.zza(creator.zze());
		BitmapDescriptorFactory.zza(creator.zzf());
	}

	/** Where the camera of the map in the given view (a map fragment's) is; null when the view holds no map. */
	public static CameraPosition cameraShown(View mapView) {
		MapSurface surface = surfaceIn(mapView);
		return surface == null ? null : surface.map().getCameraPosition();
	}

	/** What the map in the given view (a map fragment's) shows: its markers, oldest first. */
	public static List<MarkerOptions> markersShown(View mapView) {
		List<MarkerOptions> shown = new ArrayList<>();
		for (StandInMarker marker : surfaceIn(mapView).map().markers()) {
			float[] anchor = marker.anchor();
			shown.add(new MarkerOptions().position(marker.getPosition()).title(marker.getTitle()).snippet(marker.getSnippet())
					.rotation(marker.getRotation()).visible(marker.isVisible()).anchor(anchor[0], anchor[1])
					.icon(marker.icon() == null ? null : BitmapDescriptorFactory.fromBitmap(marker.icon())));
		}
		return shown;
	}

	/** What the map in the given view (a map fragment's) shows: its polylines, oldest first. */
	public static List<PolylineOptions> polylinesShown(View mapView) {
		List<PolylineOptions> shown = new ArrayList<>();
		for (StandInPolyline polyline : surfaceIn(mapView).map().polylines()) {
			shown.add(new PolylineOptions().addAll(polyline.getPoints()).color(polyline.getColor()).width(polyline.getWidth())
					.visible(polyline.isVisible()));
		}
		return shown;
	}

	private static MapSurface surfaceIn(View view) {
		if (view instanceof MapSurface) {
			return (MapSurface) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				MapSurface surface = surfaceIn(group.getChildAt(i));
				if (surface != null) {
					return surface;
				}
			}
		}
		return null;
	}

	/** The renderer's entry point (the client's ICreator): makes map fragments and the two factories. */
	static final class Creator {
		private final Context context;
		private final ICameraUpdateFactoryDelegate cameraUpdates = Delegates.of(ICameraUpdateFactoryDelegate.class, new CameraUpdates());
		private final com.google.android.gms.internal.maps.zze icons;

		Creator(Context context) {
			this.context = context;
			icons = Delegates.of(com.google.android.gms.internal.maps.zze.class, new Icons(context));
		}

		/** newMapFragmentDelegate, for the activity the fragment is in */
		public IMapFragmentDelegate zzc(IObjectWrapper activity) {
			return Delegates.of(IMapFragmentDelegate.class, new MapFragment((Activity) ObjectWrapper.unwrap(activity)));
		}

		/** newCameraUpdateFactoryDelegate */
		public ICameraUpdateFactoryDelegate zze() {
			return cameraUpdates;
		}

		/** newBitmapDescriptorFactoryDelegate */
		public com.google.android.gms.internal.maps.zze zzf() {
			return icons;
		}

		/** init, with the renderer's resources and the client's version */
		public void zza(IObjectWrapper resources, int clientVersion) {
		}
	}

	/** The renderer's side of one SupportMapFragment (the client's IMapFragmentDelegate). */
	static final class MapFragment {
		private final StandInMap map;
		private final List<zzap> waiting = new ArrayList<>();
		private MapSurface surface;

		MapFragment(Activity activity) {
			map = new StandInMap(activity);
		}

		/**
		 * The options (initial camera, map type, UI settings) are ignored here, while the real
		 * renderer applies them to the new map.
		 */
		public void onInflate(IObjectWrapper activity, GoogleMapOptions options, Bundle savedState) {
		}

		public void onCreate(Bundle savedState) {
		}

		public IObjectWrapper onCreateView(IObjectWrapper inflater, IObjectWrapper container, Bundle savedState) {
			surface = new MapSurface(((LayoutInflater) ObjectWrapper.unwrap(inflater)).getContext(), map);
			map.setView(surface);
			for (zzap callback : waiting) {
				deliver(callback);
			}
			waiting.clear();
			return ObjectWrapper.wrap(surface);
		}

		public void onStart() {
		}

		public void onResume() {
		}

		public void onPause() {
		}

		public void onStop() {
		}

		public void onDestroyView() {
			map.stop();
			map.setView(null);
			surface = null;
		}

		public void onDestroy() {
			map.stop();
		}

		public void onLowMemory() {
		}

		/**
		 * Nothing is saved here, so a recreated fragment gets a new StandInMap at the default
		 * camera; the real map restores its camera.
		 */
		public void onSaveInstanceState(Bundle outState) {
		}

		public boolean isReady() {
			return surface != null;
		}

		public IGoogleMapDelegate getMap() {
			return map.delegate;
		}

		/** The map is handed over on the main thread once the fragment has its view, as the renderer does. */
		public void getMapAsync(zzap callback) {
			if (surface == null) {
				waiting.add(callback);
			} else {
				deliver(callback);
			}
		}

		private void deliver(zzap callback) {
			map.post(() -> {
				try {
					callback.zza(map.delegate);
				} catch (android.os.RemoteException e) {
					throw new IllegalStateException(e);
				}
			});
		}
	}
}
