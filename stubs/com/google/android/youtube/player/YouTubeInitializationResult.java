/*
 * STAND-IN for com.google.android.youtube.player.YouTubeInitializationResult of the YouTube
 * Android Player API (not served by Maven Central): the one failure the stand-in can tell, a blank
 * developer key.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	/**
	 * The library has more results, such as SERVICE_MISSING.
	 */
	DEVELOPER_KEY_INVALID
}
