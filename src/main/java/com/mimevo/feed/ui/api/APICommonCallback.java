package com.mimevo.feed.ui.api;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * What a call made through {@link ApiCommon} tells its caller. The boolean members return whether
 * the caller handled the case; false leaves it to ApiCommon's own handling (the message shown, or
 * the retry dialog).
 */
public abstract class APICommonCallback<T extends FeedCommonResponse> {

	/** The server answered with a flag that is not an error (ACTION_COMPLETE, SHOW_MESSAGE, ...). */
	public abstract void onSuccess(T response, String message, int flag);

	/** The server refused: ACTION_FAILED, SHOW_ERROR_MESSAGE or INVALID_ACCESS_TOKEN. */
	public boolean onError(T response, String message, int flag) {
		// Return true to stop ApiCommon's alert. False lets it show the message, or sign the rider
		// out on INVALID_ACCESS_TOKEN.
		return false;
	}

	/** Handling the answer threw. */
	public boolean onException(Exception e) {
		// Also reached when onSuccess or onError throws, because ApiCommon calls them inside the
		// same try.
		return false;
	}

	/** The call failed on the way (no answer, or an answer that could not be read). */
	public boolean onFailure(Exception e) {
		return false;
	}

	/** The server could not be reached at all. */
	public boolean onNotConnected() {
		return false;
	}

	/** The call is over, whatever its outcome; runs last. */
	public void onFinish() {
	}
}
