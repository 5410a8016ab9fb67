/*
 * Holds one achievement's id, title, description, secret flag and unlocked flag, and passes
 * network work to AchievementRequest. downloadIcon serves the icon from the app's web cache when
 * allowed and present, and otherwise starts a download. unlock sends a request only while the
 * achievement is still locked.
 */
package com.jalvedex.achievement;

import android.graphics.drawable.Drawable;

import com.jalvedex.chat.AchievementRequest;
import com.jalvedex.chat.AppContext;
import com.jalvedex.chat.ThreadUtils;

/**
 * The PPYAchievement model class.
 * 
 */
public class PPYAchievement {

  private CharSequence title;
  private CharSequence description;
  private Drawable iconDrawable;
  private boolean secret;
  private boolean unlocked;
  private int id;

  /**
   * Initialize a achievement object.
   */
  public PPYAchievement(int id, CharSequence title, CharSequence description, boolean secret,
      boolean unlocked) {
    super();
    this.title = title;
    this.description = description;
    this.secret = secret;
    this.unlocked = unlocked;
    this.id = id;
  }

  /**
   * The cache key depends only on the id, so id 7 gives "achievementicon?id=7". The cachedFile
   * check and the cachedFD read both use this same key.
   */
  private String cacheName() {
    return "achievementicon?id=" + id;
  }

  /**
   * cache is unboxed in the test, so a null Boolean throws instead of counting as false.
   */
  public void downloadIcon(Boolean cache, final PPYAchievementDelegate delegate) {
    if (cache && AppContext.getInstance().getWebCache().cachedFile(cacheName(), true) != null) {
      // On a cache hit with a null delegate nothing happens and no request is made.
      if (delegate != null)
        delegate.onDownloadIconSuccess(ThreadUtils.bitmapFromFD(AppContext.getInstance().getWebCache()
            .cachedFD(cacheName())));
    } else {
      new AchievementRequest(this, delegate).downloadIcon();
    }
  }

  public CharSequence getDescription() {
    return description;
  }

  public Drawable getIconDrawable() {
    return iconDrawable;
  }

  public int getId() {
    return id;
  }

  public CharSequence getTitle() {
    return title;
  }

  public CharSequence iconUrl() {
    return "";
  }

  public boolean isSecret() {
    return secret;
  }

  public boolean isUnlocked() {
    return unlocked;
  }

  public void setIconDrawable(Drawable drawable) {
    iconDrawable = drawable;
  }

  public void unlock(final PPYAchievementDelegate delegate) {
    // Calling this on an unlocked achievement does nothing and fires no callback. This method
    // never sets the unlocked field itself.
    if (!unlocked)
      new AchievementRequest(this, delegate).unlock();
  }

  public CharSequence unlockDate() {
    return "";
  }

}
