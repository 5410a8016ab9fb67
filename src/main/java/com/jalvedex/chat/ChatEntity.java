/*
 * Base for anything that holds a conversation: it owns the message list, a state number set by
 * subclasses or callers, and a notifier that forwards data changes to registered monitors.
 * Incoming messages raise the unread count only while the chat is inactive, and activating the
 * chat resets that count. Subclasses supply the title, time label and gray-scale rule.
 */
package com.jalvedex.chat;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public abstract class ChatEntity implements DataMonitorable, Serializable {
  public int state;
  private StateNotifier monitors;
  public ChatMessageList messages;
  protected boolean chatActive;
  
  public ChatEntity() {
    monitors = new StateNotifier<ChatEntity>(this);
    messages = new ChatMessageList();
    chatActive = false;
  }
  
  public ChatMessage addChatMessage(CharSequence msg, ChatEntity sender, int bgType) {
    ChatMessage chatMessage = new ChatMessage(2, sender, msg, bgType);
    messages.add(chatMessage);
    // sender must be non-null on this path, since its image URL goes to the unread indicator along
    // with the new message id.
    if (!chatActive) {
      messages.unreadCount += 1;
      UnreadIndicator.indicateUnread(sender.getImageUrl(), chatMessage.messageId);
    }
    return chatMessage;
  }
  
  public ChatMessage addSelfMessage(CharSequence msg) {
    ChatMessage chatMessage = new ChatMessage(1, PPYSession.getInstance().selfChat, msg, 0);
    messages.add(chatMessage);
    return chatMessage;
  }
  
  public ChatMessage addSystemMessage(CharSequence msg) {
    ChatMessage chatMessage = new ChatMessage(0, null, msg, 0);
    messages.add(chatMessage);
    return chatMessage;
  }

  public void fireDataStateChanged() {
    monitors.fireDataStateChanged();
  }

  public Drawable getDefaultDrawable() {
    return null;
  }

  public String getImageUrl() {
    return null;
  }

  public CharSequence getSubtitle() {
    return null;
  }

  public abstract String getTimeLabel();
  
  public abstract String getTitle();
  
  public boolean isChatActive() {
    return chatActive;
  }

  public abstract boolean isGrayScaled();

  public void registerMonitor(DataMonitor monitor) {
    monitors.registerMonitor(monitor);
  }

  /**
   * Passing false leaves the unread count as it is; only true zeroes it.
   */
  public void setChatActive(boolean active) {
    chatActive = active;
    if (active) {
      messages.unreadCount = 0;
    }
  }

  public void unregisterMonitor(DataMonitor monitor) {
    monitors.unregisterMonitor(monitor);
  }
}
