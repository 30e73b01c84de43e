/*
 * STAND-IN for com.google.android.youtube.player.YouTubePlayerView of the YouTube Android Player
 * API (not served by Maven Central): a view that hosts a StandInPlayer. Its screen shows the cued
 * video's id; a tap plays it. Inside a YouTubeBaseActivity its player is released with the
 * activity, as the real view's is.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	private final TextView screen;
	private StandInPlayer player;

	public YouTubePlayerView(Context context) {
		this(context, null);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		screen = new TextView(context);
		screen.setGravity(Gravity.CENTER);
		screen.setTextColor(Color.WHITE);
		setBackgroundColor(Color.BLACK);
		addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(v -> {
			if (player != null) {
				player.play();
			}
		});
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		initialize(this, developerKey, listener);
	}

	/** Initializes the view's player on behalf of the provider that holds the view. */
	void initialize(YouTubePlayer.Provider provider, String developerKey, YouTubePlayer.OnInitializedListener listener) {
		player = StandInPlayer.initialize(provider, screen, developerKey, listener);
		// Any context is accepted here; the real view throws unless its context is a
		// YouTubeBaseActivity.
		if (player != null && getContext() instanceof YouTubeBaseActivity) {
			((YouTubeBaseActivity) getContext()).addPlayer(player);
		}
	}
}
