/*
 * STAND-IN for the player behind the YouTube Android Player API (not served by Maven Central).
 * It streams nothing: it holds the cued video, shows its id on the player's screen and calls the
 * state listener in the real order, each call posted to the main thread as the real service
 * answers: cueVideo gives onLoading, onLoaded(id) (onError(NOT_PLAYABLE) for a blank id); a tap on
 * the player plays the cued video, which has no stream and so ends at once: onVideoStarted,
 * onVideoEnded.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

class StandInPlayer implements YouTubePlayer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TextView screen;
	private PlayerStateChangeListener listener;
	private String videoId;
	private boolean showFullscreenButton = true;
	private boolean released;

	private StandInPlayer(TextView screen) {
		this.screen = screen;
	}

	/**
	 * Answers an initialize call of a provider: a blank key fails, any other key gets a new
	 * player (never a restored one: the stand-in keeps no state across restarts).
	 */
	static StandInPlayer initialize(final Provider provider, TextView screen, String developerKey,
									final OnInitializedListener listener) {
		if (developerKey == null || developerKey.trim().isEmpty()) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationFailure(provider, YouTubeInitializationResult.DEVELOPER_KEY_INVALID));
			return null;
		}
		final StandInPlayer player = new StandInPlayer(screen);
		player.handler.post(() -> listener.onInitializationSuccess(provider, player, false));
		return player;
	}

	@Override
	public void cueVideo(final String videoId) {
		checkNotReleased();
		this.videoId = videoId;
		screen.setText(TextUtils.isEmpty(videoId) ? "" : "\u25B6 " + videoId);
		handler.post(() -> {
			if (listener == null) {
				return;
			}
			if (TextUtils.isEmpty(videoId)) {
				listener.onError(ErrorReason.NOT_PLAYABLE);
			} else {
				// onAdStarted is never called here; the real player calls it when an ad starts.
				listener.onLoading();
				listener.onLoaded(videoId);
			}
		});
	}

	/** A tap on the player's screen. */
	void play() {
		if (released || TextUtils.isEmpty(videoId)) {
			return;
		}
		handler.post(() -> {
			if (listener != null) {
				listener.onVideoStarted();
				listener.onVideoEnded();
			}
		});
	}

	@Override
	public void setShowFullscreenButton(boolean show) {
		checkNotReleased();
		// The flag is kept but no fullscreen button is drawn, unlike the real player.
		showFullscreenButton = show;
	}

	@Override
	public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
		checkNotReleased();
		this.listener = listener;
	}

	@Override
	public void release() {
		released = true;
		listener = null;
		screen.setText("");
	}

	private void checkNotReleased() {
		if (released) {
			throw new IllegalStateException("This YouTubePlayer has been released");
		}
	}
}
