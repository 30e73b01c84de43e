/*
 * STAND-IN for Google Play services' map renderer (see MapsRenderer): its bitmap descriptor factory
 * (the client's IBitmapDescriptorFactory, com.google.android.gms.internal.maps.zze), behind
 * BitmapDescriptorFactory.fromBitmap, fromResource and defaultMarker. A descriptor holds the image
 * it names; a resource is decoded when a marker takes it, as the renderer does.
 */
package mapsrenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

final class Icons {

	/** The default marker's size in dp. */
	private static final int DEFAULT_WIDTH_DP = 27, DEFAULT_HEIGHT_DP = 43;

	private final Context context;

	Icons(Context context) {
		this.context = context;
	}

	/** fromResource */
	public IObjectWrapper zza(int resourceId) {
		return ObjectWrapper.wrap(new Icon(null, resourceId, 0f));
	}

	/** defaultMarker() */
	public IObjectWrapper zzi() {
		return zza(0f);
	}

	/** defaultMarker(hue) */
	public IObjectWrapper zza(float hue) {
		if (hue < 0f || hue >= 360f) {
			throw new IllegalArgumentException("Hue must be in [0, 360): " + hue);
		}
		return ObjectWrapper.wrap(new Icon(null, 0, hue));
	}

	/** fromBitmap */
	public IObjectWrapper zza(Bitmap bitmap) {
		if (bitmap == null) {
			throw new NullPointerException("Bitmap must not be null");
		}
		return ObjectWrapper.wrap(new Icon(bitmap, 0, 0f));
	}

	/** What a BitmapDescriptor made here names: a bitmap, a drawable resource or a default marker's hue. */
	final class Icon {
		private final Bitmap bitmap;
		private final int resourceId;
		private final float hue;

		Icon(Bitmap bitmap, int resourceId, float hue) {
			this.bitmap = bitmap;
			this.resourceId = resourceId;
			this.hue = hue;
		}

		/** The image a marker shows. */
		Bitmap image() {
			if (bitmap != null) {
				return bitmap;
			}
			if (resourceId != 0) {
				Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resourceId);
				if (decoded == null) {
					throw new IllegalArgumentException("Failed to decode image. The provided image must be a Bitmap.");
				}
				return decoded;
			}
			float density = context.getResources().getDisplayMetrics().density;
			Bitmap pin = Bitmap.createBitmap(Math.round(DEFAULT_WIDTH_DP * density), Math.round(DEFAULT_HEIGHT_DP * density),
					Bitmap.Config.ARGB_8888);
			// The default marker is a plain rectangle of the hue here, not the renderer's pin
			// shape.
			pin.eraseColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
			return pin;
		}
	}

	static Icon of(IObjectWrapper descriptor) {
		Object icon = ObjectWrapper.unwrap(descriptor);
		if (!(icon instanceof Icon)) {
			throw new IllegalArgumentException("Not a bitmap descriptor of this renderer: " + icon);
		}
		return (Icon) icon;
	}
}
