/*
 * Member of a chat room, shown by nickname with an image URL composed from userId. Its subtitle
 * reads the session's visibleIds set and picks the allow or disallow string by whether userId is
 * in it.
 */
package com.jalvedex.chat;

public final class RoomUser extends ChatEntity {
  public int userId;
  public int sid;
  public String nickname;
  public boolean online;

  @Override
  public final String getImageUrl() {
    return ImageUrlComposer.composeImageUrl(userId);
  }

  @Override
  public final CharSequence getSubtitle() {
    return PPYSession.getInstance().visibleIds.contains(userId) ? ResourceHelper
        .string("allow") : ResourceHelper.string("disallow");
  }

  @Override
  public final String getTimeLabel() {
    return null;
  }

  @Override
  public final String getTitle() {
    return nickname;
  }

  @Override
  public final boolean isGrayScaled() {
    return false;
  }

}
