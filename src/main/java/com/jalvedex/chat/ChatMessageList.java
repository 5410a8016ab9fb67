package com.jalvedex.chat;

import java.io.Serializable;

/**
 * The messages of one chat with its unread count.
 */
public class ChatMessageList implements Serializable {
	public int unreadCount;

	public ChatMessageList() {
	}

	public void add(ChatMessage message) {
	}

	public void clear() {
	}
}
