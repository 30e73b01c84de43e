package com.mimevo.feed.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The status fields that every answer of the server carries: the flag (an ApiResponseFlags
 * value), and the message or error text to show. The typed answers extend it.
 */
public class FeedCommonResponse {

	/**
	 * Fields missing from the answer keep Java defaults: flag 0, and message and error null.
	 */
	@Expose
	@SerializedName("flag")
	private int flag;

	@Expose
	@SerializedName("message")
	private String message;

	@Expose
	@SerializedName("error")
	private String error;

	public int getFlag() {
		return flag;
	}

	public String getMessage() {
		return message;
	}

	public String getError() {
		return error;
	}
}
