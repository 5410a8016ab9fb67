/*
 * One-to-one conversation identified by userId and sid; it starts at state 1 and is never drawn
 * gray-scaled.
 */
package com.jalvedex.chat;

final public class PrivateChat extends ChatEntity {	
	public int userId;
	public int sid;
	public String nickname;
	
	public PrivateChat() {
		super();
		state = 1;
	}

	@Override
	public final String getTimeLabel() {
		return null;
	}

	@Override
	public final String getTitle() {
		return nickname;
	}

	public final boolean isGrayScaled() {
		return false;
	}
}
