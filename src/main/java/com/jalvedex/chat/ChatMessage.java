package com.jalvedex.chat;

import java.io.Serializable;

/**
 * One line of a chat: its type, sender, text and background type.
 */
public class ChatMessage implements Serializable {
	public int messageId;

	public ChatMessage(int type, ChatEntity sender, CharSequence message, int bgType) {
	}
}
