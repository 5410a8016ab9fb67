/*
 * Wraps a shared tracker behind static calls that swallow or just print its exceptions, so
 * analytics errors never reach callers. init starts the tracker once. The track methods record
 * events or page views and can push them out at once. stop flushes, shuts the tracker down and
 * lets a later init start it again.
 */
package com.jalvedex.chat;

public final class Analytics {
  private static boolean started = false;
  private static boolean enabled = true;
  
  private Analytics() {}
  
  public static void init() {
    if (!enabled) return;
    try {
      // started is set only after start returns, so a throwing start leaves init free to retry on
      // the next call.
      if (!started)
        AnalyticsTracker.getInstance().start("UA-XXXXXXXX-X", 60, AppContext.getInstance().getApplicationContext());
      started = true;
    } catch (Exception e) {}
  }
  
  public static void stop() {
    if (!enabled || !started) return;
    try {
      AnalyticsTracker.getInstance().dispatch();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Stop has its own try so that a failed dispatch still lets the tracker stop.
    try {
      AnalyticsTracker.getInstance().stop();
    } catch (Exception e) {
      e.printStackTrace();
    }
    started = false;
  }
  
  public static void trackEvent(String category, String action, String label, int value) {
    trackEvent(category, action, label, value, false);
  }
  
  public static void trackEvent(String category, String action, String label, int value, boolean dispatch) {
    if (!enabled) return;
    try {
      AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
      if (dispatch) AnalyticsTracker.getInstance().dispatch();
    } catch (Exception e) {}
  }
  
  public static void trackPageView(String name) {
    trackPageView(name, false);
  }
  
  public static void trackPageView(String name, boolean dispatch) {
    if (!enabled || name == null) return;
    try {
      AnalyticsTracker.getInstance().trackPageView(name);
      if (dispatch) AnalyticsTracker.getInstance().dispatch();
    } catch (Exception e) {}
    
  }
}
