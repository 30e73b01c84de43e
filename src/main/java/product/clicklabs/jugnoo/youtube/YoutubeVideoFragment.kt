/*
 * Embeds a YouTube player fragment that cues whichever video id it was last given. onCreate starts
 * initialization with an API key from Prefs or the string resource. On success the player is kept
 * and, unless restored, cues the current id with the fullscreen button hidden. setVideoId may be
 * called before or after that. Before, it only stores the id. After, it cues the id on the player
 * directly.
 */
package product.clicklabs.jugnoo.youtube

import android.os.Bundle

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerFragment

import product.clicklabs.jugnoo.utils.Prefs

import production.movex.customer.R

class YoutubeVideoFragment : YouTubePlayerFragment(), YouTubePlayer.OnInitializedListener {

    private var videoId: String? = null
    private var player: YouTubePlayer? = null

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        this.player = player
        if (!wasRestored) {
            if (videoId != null) {
                player.cueVideo(videoId)
                player.setShowFullscreenButton(false)
            }
        }
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, result: YouTubeInitializationResult) {
        player = null
    }

    fun setVideoId(videoId: String?) {
        // Null ids and the id already held are ignored, so the same video is not cued twice.
        if (videoId != null && videoId != this.videoId) {
            this.videoId = videoId
            if (player != null) {
                player!!.cueVideo(videoId)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        initialize(Prefs.with(activity).getString("customer_youtube_api_key", getString(R.string.youtube_api_key)), this)
    }

    /**
     * After a failed initialization the player is null, and nothing is released.
     */
    override fun onDestroy() {
        if (player != null) {
            player!!.release()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
