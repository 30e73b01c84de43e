package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Builds a two-state icon from two pictures on the web: the highlighted one while the view is
 * pressed or selected, the normal one otherwise. The pictures load off the main thread; the
 * icon is handed over on it.
 */
public class SelectorBitmapLoader {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public SelectorBitmapLoader(Context context) {
		// The application context keeps the loading thread from holding an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Loads both pictures and gives the callback the icon; with setOnView the icon is put on the
	 * image view too. Nothing is given if either picture fails to load.
	 */
	public void loadSelector(final ImageView imageView, final String normalUrl, final String highlightedUrl,
							 final Callback callback, final boolean setOnView) {
		// Picasso's get() blocks until the picture is loaded and may not be called on the main
		// thread, so the loading runs on a thread of its own.
		new Thread(() -> {
			try {
				Picasso picasso = Picasso.with(context);
				final Drawable normal = new BitmapDrawable(context.getResources(), picasso.load(normalUrl).get());
				final Drawable highlighted = new BitmapDrawable(context.getResources(), picasso.load(highlightedUrl).get());
				mainHandler.post(() -> {
					StateListDrawable selector = new StateListDrawable();
					// A StateListDrawable takes the first state set that matches. The empty set
					// matches every state, so it must be added last.
					selector.addState(new int[]{android.R.attr.state_pressed}, highlighted);
					selector.addState(new int[]{android.R.attr.state_selected}, highlighted);
					selector.addState(new int[]{}, normal);
					if (setOnView) {
						imageView.setImageDrawable(selector);
					}
					callback.onLoaded(selector);
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	public interface Callback {
		void onLoaded(Drawable drawable);
	}
}
