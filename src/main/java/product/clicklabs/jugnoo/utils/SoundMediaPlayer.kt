/*
 * Plays a sound resource a set number of times through one shared MediaPlayer held in a singleton.
 * startSound first tears down any earlier player through stopSound, resets the counters, can raise
 * the music stream to full volume, then creates and starts a new player. The completion listener
 * counts finished plays and restarts the player until the count is reached, then calls stopSound,
 * which releases it and clears the shared state.
 */
package product.clicklabs.jugnoo.utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer

object SoundMediaPlayer {
    var player: MediaPlayer? = null
        private set
    var repeatCount: Int = 0
        private set
    var playedCount: Int = 0

    fun startSound(context: Context, soundId: Int, repeat: Int, soundAlarm: Boolean) {
        try {
            stopSound()
            repeatCount = repeat
            playedCount = 0

            if (soundAlarm) {
                val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
            }

            player = MediaPlayer.create(context, soundId) // keep reference globally
            player!!.setOnCompletionListener {
                try {
                    playedCount += 1
                    // With repeat 3, the first two completions bring playedCount to 1 and 2 and
                    // restart, and the third reaches 3 and stops, so it plays three times. A
                    // repeat of 0 or 1 plays once.
                    if (playedCount >= repeatCount) {
                        stopSound()
                    } else {
                        player!!.start()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            player!!.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun stopSound() {
        try {
            // A player still playing is stopped first; it is released in every case, and the
            // reference is dropped in the finally block.
            player?.let {
                if (it.isPlaying) {
                    it.stop()
                    it.reset()
                }
                it.release()
            }
            repeatCount = 0
            playedCount = 0
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            player = null
        }
    }
}
