/*
 * Room group list labelled with the chatroom string and the group icon; findByRoomID scans in
 * order and returns the first match or null.
 */
package com.jalvedex.chat;

final public class ChatRoomList extends EntryList<ChatRoom> {
  public ChatRoomList() {
    super();
    setName(ResourceHelper.string("chatroom"));
    setReserveHeader(true);
    setIcon(ResourceHelper.drawable("group"));
  }
  
  public final ChatRoom findByRoomID(int roomId) {
    for (int i = 0; i < items.size(); i ++) {
      ChatRoom room = items.get(i);
      if (room.roomId == roomId) return room;
    }
    return null;    
  }
}
