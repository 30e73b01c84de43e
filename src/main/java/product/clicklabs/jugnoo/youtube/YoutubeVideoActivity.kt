/*
 * Shows one YouTube video as a tutorial screen the user can skip. onCreate reads the video id from
 * the extra that createIntent sets, inflates the layout and initializes the player view with an
 * API key, which leads to onInitializationSuccess cueing the video. The skip label is underlined.
 * Clicking it saves a flag that the tutorial was skipped and finishes the activity. When the video
 * ends, the same click is fired automatically after a delay.
 */
package product.clicklabs.jugnoo.youtube

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

import product.clicklabs.jugnoo.utils.Prefs

import production.movex.customer.R

class YoutubeVideoActivity : YouTubeFailureRecoveryActivity() {

    private var videoId: String? = null

    override fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findViewById<YouTubePlayerView>(R.id.youtube_view)
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer,
                                         wasRestored: Boolean) {
        // A restored player is neither cued again nor given a listener. With a null or empty id,
        // no video is cued.
        if (!wasRestored) {
            if (!TextUtils.isEmpty(videoId)) {
                player.cueVideo(videoId)
                player.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener{
                    override fun onLoading() {

                    }

                    override fun onError(errorReason: YouTubePlayer.ErrorReason?) {

                    }

                    override fun onAdStarted() {

                    }

                    override fun onVideoEnded() {
                        // Waits 1500 ms after the end and then clicks the skip label, so the
                        // skipped flag is saved and the activity finishes just as with a manual
                        // skip.
                        findViewById<TextView>(R.id.tvSkip).postDelayed({
                            findViewById<TextView>(R.id.tvSkip).performClick()
                        }, 1500)
                    }

                    override fun onLoaded(loadedId: String?) {

                    }

                    override fun onVideoStarted() {

                    }

                })

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("VIDEO_ID")){
            videoId = intent.getStringExtra("VIDEO_ID");
        }
        setContentView(R.layout.activity_youtube_player)

        val youTubeView: YouTubePlayerView = findViewById<YouTubePlayerView>(R.id.youtube_view)
        // The key comes from Prefs under customer_youtube_api_key, with the string resource as the
        // default. This must follow setContentView so the view can be found.
        youTubeView.initialize(Prefs.with(this).getString("customer_youtube_api_key", getString(R.string.youtube_api_key)), this)

        findViewById<TextView>(R.id.tvSkip).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                Prefs.with(this@YoutubeVideoActivity).save("sp_youtube_tutorial_skipped", true)
                finish()
            }

        })

        // Wraps the label's current text so the underline can cover all of it, from 0 to its
        // length, before it is set back.
        val underlinedLabel = SpannableString(findViewById<TextView>(R.id.tvSkip).text);
        underlinedLabel.setSpan(UnderlineSpan(),
            0, underlinedLabel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvSkip).setText(underlinedLabel);
    }


    companion object {
        @JvmStatic
        fun createIntent(context: Context, videoId: String): Intent {
            return Intent(context, YoutubeVideoActivity::class.java).putExtra("VIDEO_ID", videoId)
        }
    }
}
