package com.jalvedex.chat;

import java.io.Serializable;

/**
 * One line of a chat: its type (0 system, 1 sent by self, 2 received), sender (null for a system
 * line), text and background type. Each message gets the next id of the process.
 */
public class ChatMessage implements Serializable {
	private static int nextId = 1;

	public int messageId;
	public int type;
	public ChatEntity sender;
	public CharSequence message;
	public int bgType;

	public ChatMessage(int type, ChatEntity sender, CharSequence message, int bgType) {
		synchronized (ChatMessage.class) {
			messageId = nextId++;
		}
		this.type = type;
		this.sender = sender;
		this.message = message;
		this.bgType = bgType;
	}
}
