package com.jalvedex.chat;

/**
 * Marks that a chat has unread messages: keeps the latest unread message's id and its sender's
 * image URL.
 */
public final class UnreadIndicator {
	public static String imageUrl;
	public static int messageId;

	private UnreadIndicator() {
	}

	public static void indicateUnread(String imageUrl, int messageId) {
		UnreadIndicator.imageUrl = imageUrl;
		UnreadIndicator.messageId = messageId;
	}
}
