package com.jalvedex.chat;

/**
 * A friend as a chat partner. The state is 0 offline and 1 online; the server's presence
 * commands may set 2 or 3, which count as online too.
 */
public class Buddy extends ChatEntity {
	public int userId;
	public String nickname;
	public String miniblog;

	public Buddy(int userId, String nickname) {
		this.userId = userId;
		this.nickname = nickname;
	}

	@Override
	public String getImageUrl() {
		return ImageUrlComposer.composeImageUrl(userId);
	}

	@Override
	public CharSequence getSubtitle() {
		return miniblog;
	}

	public int getUserID() {
		return userId;
	}

	public void setUserID(int userId) {
		this.userId = userId;
	}

	public void updateOnline(boolean online) {
		state = online ? 1 : 0;
	}

	@Override
	public String getTimeLabel() {
		return null;
	}

	@Override
	public String getTitle() {
		return nickname;
	}

	/**
	 * Offline friends are shown gray.
	 */
	@Override
	public boolean isGrayScaled() {
		return state == 0;
	}
}
