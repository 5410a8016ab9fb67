package com.jalvedex.chat;

/**
 * Shows that a chat has unread messages.
 */
public final class UnreadIndicator {
	private UnreadIndicator() {
	}

	public static void indicateUnread(String imageUrl, int messageId) {
	}
}
