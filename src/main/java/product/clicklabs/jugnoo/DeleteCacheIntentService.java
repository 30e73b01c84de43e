package product.clicklabs.jugnoo;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

/**
 * Empties the app's cache folder (downloaded images and other files kept to be shown again) off
 * the main thread, as the home screen closes.
 */
public class DeleteCacheIntentService extends IntentService {

	public DeleteCacheIntentService() {
		super(DeleteCacheIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// listFiles gives null when the folder cannot be read; then nothing is deleted.
		File[] files = getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				delete(file);
			}
		}
	}

	private static void delete(File file) {
		// Children are deleted first, because File.delete fails on a folder that is not empty. For
		// a plain file, listFiles gives null.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
