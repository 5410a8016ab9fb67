/*
 * Private chat group list; findBySID scans in order and returns the first chat whose sid matches,
 * or null when none does.
 */
package com.jalvedex.chat;

final public class PrivateChatList extends EntryList<PrivateChat> {
	public PrivateChatList() {
		super();
		setName(ResourceHelper.string("privatechat"));
		setReserveHeader(false);
		setIcon(ResourceHelper.drawable("chatroom_default"));
	}

	public final PrivateChat findBySID(int sid) {
		for (int i = 0; i < items.size(); i ++) {
			PrivateChat chat = items.get(i);
			if (chat.sid == sid) {
				return chat;
			}
		}
		return null;
	}
}
