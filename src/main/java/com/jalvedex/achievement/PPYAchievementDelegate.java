package com.jalvedex.achievement;

import android.graphics.Bitmap;

import java.util.List;

/**
 * PPYAchievementDelegate Callbacks
 * 
 */
public interface PPYAchievementDelegate {

  /**
   * Fired when downloaded the icon of the achievement.
   * 
   * @param bitmap
   */
  public void onDownloadIconSuccess(Bitmap bitmap);

  /**
   * Fired when the achievement list request succeed.
   * 
   * @param list
   */
  public void onListSuccess(List<PPYAchievement> list);

  /**
   * Fired when load single achievement success.
   * 
   * @param achievement
   */
  public void onLoadSuccess(PPYAchievement achievement);

  /**
   * Fired when unlock achievement success.
   * 
   * @param needsReport
   */
  public void onUnlockSuccess(Boolean needsReport);
}
