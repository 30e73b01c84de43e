/*
 * STAND-IN for com.google.android.youtube.player.YouTubePlayer of the YouTube Android Player API,
 * which Maven Central does not serve. Only the members the app calls. There is no network player
 * here: the player holds the cued video and calls its listeners in the order the real one does
 * (see StandInPlayer).
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	void cueVideo(String videoId);

	void setShowFullscreenButton(boolean show);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void release();

	/** A view or fragment that can hold a player. */
	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	enum ErrorReason {
		/**
		 * The library has more reasons, such as NETWORK_ERROR; only this one is given here.
		 */
		NOT_PLAYABLE
	}
}
