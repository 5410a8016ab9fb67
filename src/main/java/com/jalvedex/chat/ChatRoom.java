/*
 * Chat room entity that keeps its member list and userCount in step on every add and remove, and
 * builds its title from its name and counts. A room in state 0, which logout sets, is drawn
 * gray-scaled.
 */
package com.jalvedex.chat;

import android.graphics.drawable.Drawable;

public final class ChatRoom extends ChatEntity {
  public int roomId;
  public String roomCode;
  public int userCount;
  public int maxUsers;
  public boolean closed;
  public String name;
  public boolean hasLoaded;
  public EntryList<RoomUser> users;
  
  public ChatRoom() {
    super();
    hasLoaded = false;
    users = new EntryList<RoomUser>();
  }
  
  public final void addUser(RoomUser user) {
    // Adding a user whose userId is already present replaces that entry, and the new instance goes
    // to the end of the list.
    removeUser(user.userId); // Remove the old instance
    users.add(user);
    userCount = users.size();
  }
  
  public final RoomUser findUser(int uid) {
    for (int i = 0; i < users.size(); i++) {
      RoomUser u = users.get(i);
      if (u.userId == uid) {
        return u;
      }
    }
    return null;
  }
  
  @Override
  public final Drawable getDefaultDrawable() {
    return ResourceHelper.drawable("chatroom_default"); 
  }

  @Override
  public final String getImageUrl() {
    return "chatroom_icon?rid=" + roomId;
  }

  @Override
  public final String getTimeLabel() {
    return null;
  }

  @Override
  public final String getTitle() {
    // For example, name Lobby with userCount 3 and maxUsers 50 gives "Lobby (3/50)".
    return StringUtils.format("%s (%d/%d)", name, userCount, maxUsers);
  }

  @Override
  public final boolean isGrayScaled() {
    return (state == 0);
  }
  
  public final void logout() {
    state = 0;
    users.clear();
  }
  
  /**
   * Only the first entry with the given userId is removed; returns null if none matches.
   */
  public final RoomUser removeUser(int uid) {
    RoomUser removed = null;
    for (int i = 0; i < users.size(); i++) {
      if (users.get(i).userId == uid) {
        removed = users.remove(i);
        break;
      }
    }
    userCount = users.size();
    return removed;
  }
}
