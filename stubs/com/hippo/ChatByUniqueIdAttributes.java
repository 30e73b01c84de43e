/*
 * STAND-IN for com.hippo.ChatByUniqueIdAttributes of the Hippo chat SDK (not served by Maven
 * Central): what a chat opened by its unique channel id is opened with.
 */
package com.hippo;

import java.util.Arrays;
import java.util.List;

public class ChatByUniqueIdAttributes {

	private final String channelId;
	private final String userId;
	private final String channelName;
	private final List<String> tags;
	private final String[] messages;

	private ChatByUniqueIdAttributes(Builder builder) {
		channelId = builder.channelId;
		userId = builder.userId;
		channelName = builder.channelName;
		tags = builder.tags;
		messages = builder.messages;
	}

	@Override
	public String toString() {
		return "channel " + channelId + " (" + channelName + ") for user " + userId + ", tags " + tags
				+ ", messages " + Arrays.toString(messages);
	}

	public static class Builder {
		private String channelId;
		private String userId;
		private String channelName;
		private List<String> tags;
		private String[] messages;

		public Builder setChannelId(String channelId) {
			this.channelId = channelId;
			return this;
		}

		public Builder setUserId(String userId) {
			this.userId = userId;
			return this;
		}

		public Builder setChannelName(String channelName) {
			this.channelName = channelName;
			return this;
		}

		public Builder setTags(List<String> tags) {
			this.tags = tags;
			return this;
		}

		/** The messages the chat opens with, prefilled for the user. */
		public Builder setMessages(String[] messages) {
			this.messages = messages;
			return this;
		}

		public ChatByUniqueIdAttributes build() {
			return new ChatByUniqueIdAttributes(this);
		}
	}
}
