/*
 * STAND-IN for com.google.android.youtube.player.YouTubePlayerFragment of the YouTube Android
 * Player API (not served by Maven Central): a framework fragment whose view is a YouTubePlayerView.
 * As with the real fragment, initialize may be called before the view exists; the player is then
 * set up once the view is created. The player is reported with this fragment as its provider.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

	private YouTubePlayerView playerView;
	private String developerKey;
	private YouTubePlayer.OnInitializedListener pendingListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		playerView = new YouTubePlayerView(inflater.getContext());
		if (pendingListener != null) {
			playerView.initialize(this, developerKey, pendingListener);
			pendingListener = null;
		}
		return playerView;
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		if (playerView != null) {
			playerView.initialize(this, developerKey, listener);
		} else {
			this.developerKey = developerKey;
			pendingListener = listener;
		}
	}

	@Override
	public void onDestroyView() {
		playerView = null;
		super.onDestroyView();
	}
}
