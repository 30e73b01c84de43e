package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A looping frame animation of pictures on the web. Made with the frames' addresses and the view
 * to play in: once every frame has loaded (off the main thread) it is put on the view and started.
 * If a frame fails to load, nothing is shown.
 */
public class FrameAnimDrawable extends AnimationDrawable {

	/** How long each frame shows, in milliseconds. */
	static final int FRAME_DURATION_MS = 100;

	public FrameAnimDrawable(final Activity activity, final ArrayList<String> frameUrls, final ImageView imageView) {
		// Picasso's get() blocks until a picture is loaded, so loading runs on its own thread.
		new Thread(() -> {
			try {
				Picasso picasso = Picasso.with(activity);
				final List<Bitmap> frames = new ArrayList<>();
				for (String url : frameUrls) {
					// Frames keep the order of frameUrls; one failed load throws to the catch, and
					// no frame is shown.
					frames.add(picasso.load(url).get());
				}
				// Frames are added, and the view set, only on the UI thread.
				activity.runOnUiThread(() -> {
					for (Bitmap frame : frames) {
						addFrame(new BitmapDrawable(activity.getResources(), frame), FRAME_DURATION_MS);
					}
					setOneShot(false);
					imageView.setImageDrawable(this);
					start();
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}
}
