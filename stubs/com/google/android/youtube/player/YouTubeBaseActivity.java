/*
 * STAND-IN for com.google.android.youtube.player.YouTubeBaseActivity of the YouTube Android Player
 * API (not served by Maven Central): the activity that owns the players of its YouTubePlayerViews
 * and releases them when it is destroyed.
 */
package com.google.android.youtube.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class YouTubeBaseActivity extends Activity {

	private final List<YouTubePlayer> players = new ArrayList<>();

	void addPlayer(YouTubePlayer player) {
		players.add(player);
	}

	@Override
	protected void onDestroy() {
		// Unlike the real activity, only destruction reaches the players.
		for (YouTubePlayer player : players) {
			player.release();
		}
		players.clear();
		super.onDestroy();
	}
}
