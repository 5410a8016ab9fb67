/*
 * List of open conversations whose add, on a first insertion only, posts an opening system message
 * chosen by the entity's kind and then notifies that entity's monitors. A duplicate returns false,
 * with no message and no notification.
 */
package com.jalvedex.chat;

final public class ChattingList extends EntryList<ChatEntity> {
  public ChattingList() {
    super();
    setName(StringResources.getString("chatting.name"));
    setReserveHeader(false);
    setIcon(ResourceHelper.drawable("chat"));
  }

  @Override
  public final boolean add(ChatEntity chat) {
    boolean added = super.add(chat);
    if (added) {
      if (chat instanceof Buddy) {
        // Any state other than 0 counts as online for this status line.
        if (chat.state != 0)
          chat.addSystemMessage(((Buddy) chat).nickname + ResourceHelper.string("base_status_online"));
        else
          chat.addSystemMessage(((Buddy) chat).nickname + ResourceHelper.string("base_status_offline"));
      } else if (chat instanceof ChatRoom) {
        ChatRoom room = (ChatRoom) chat;
        // A room at any state other than 0 is added with no request or message; only the
        // notification below reaches it.
        if (room.state == 0) {
          // Request to join the room
          ConnectionManager.getInstance().send(21, room.roomId);
          room.addSystemMessage(ResourceHelper.string("base_login"));
        }
      } else if (chat instanceof PrivateChat) {
        chat.addSystemMessage(StringResources
            .getString("chat.msg.sys.private.chat.with") + ((PrivateChat) chat).nickname);
      }
      chat.fireDataStateChanged();
    }
    return added;
  }
}
