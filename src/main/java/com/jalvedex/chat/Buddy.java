package com.jalvedex.chat;

/**
 * A friend as a chat partner.
 */
public class Buddy extends ChatEntity {
	public int userId;
	public String nickname;

	public Buddy(int userId, String nickname) {
		this.userId = userId;
		this.nickname = nickname;
	}

	public int getUserID() {
		return userId;
	}

	public void setUserID(int userId) {
		this.userId = userId;
	}

	public void updateOnline(boolean online) {
	}

	@Override
	public String getTimeLabel() {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public boolean isGrayScaled() {
		return false;
	}
}
