package com.jalvedex.chat;

import java.util.ArrayList;

/**
 * The messages of one chat, oldest first, with its unread count.
 */
public class ChatMessageList extends ArrayList<ChatMessage> {
	public int unreadCount;

	public ChatMessageList() {
	}

	/**
	 * Clearing the messages also clears the unread count.
	 */
	@Override
	public void clear() {
		super.clear();
		unreadCount = 0;
	}
}
