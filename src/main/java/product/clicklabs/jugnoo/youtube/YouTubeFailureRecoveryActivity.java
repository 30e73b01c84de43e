package product.clicklabs.jugnoo.youtube;

import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import production.movex.customer.R;

/**
 * A YouTube player screen: the subclass names the view that holds its player and handles a
 * successful initialization; a failed one is told to the user here.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		// A failure only shows its reason in a long toast; nothing here retries.
		Toast.makeText(this, getString(R.string.youtube_player_error, result.toString()), Toast.LENGTH_LONG).show();
	}

	/**
	 * Subclasses return the provider that holds their player view.
	 */
	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
