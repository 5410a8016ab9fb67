/*
 * Holds static device helpers for the Android ID and network state. An instance pairs a
 * MessageAdapter style with a type and a text to work out a display colour.
 */
package com.jalvedex.chat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public final class DeviceUtils {

  public DeviceUtils(MessageAdapter styleConfig, int type, String text) {
    this.styleConfig = styleConfig;
    this.type = type;
    this.text = text;
  }

  private DeviceUtils() {
  }

  public static String getDeviceID(Context context) {
    String deviceId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    // Both a null ID and an empty ID become "emulator", which isEmulator tests for.
    if (deviceId == null || deviceId.length() == 0) deviceId = "emulator";
    return deviceId;
  }

  public static boolean isEmulator(Context context) {
    return getDeviceID(context).equals("emulator") ||
        "sdk".equals(Build.MODEL) ||
        "google_sdk".equals(Build.MODEL);
  }

  public static boolean isNetworkAvailable() {
    return isNetworkAvailable(null);
  }

  public static boolean isNetworkAvailable(Context context) {
    try {
      // A null context falls back to the application context; the result is false when there is
      // none or no connectivity service.
      if (context == null) {
        context = AppContext.getInstance().getApplicationContext();
      }
      if (context == null) {
        return false;
      }
      ConnectivityManager connectivity = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivity == null) return false;
      NetworkInfo info = connectivity.getActiveNetworkInfo();
      return info != null && info.isConnected();
    } catch (Exception e) {
    }
    return true;
  }

  final int color() {
    // Maps a 0–100 percentage to an alpha of 0–255; for example, 50 gives 127.
    int a = styleConfig.alphaPercent * 255 / 100;
    // Type 0 uses the default colour; other types cycle through the list, so with 3 colours type 4
    // uses index 0.
    int color =
        type != 0 ?
            styleConfig.messageColors.elementAt((type - 1) % styleConfig.messageColors.size()) :
            styleConfig.defaultColor;
    // Puts alpha into the top byte: 0x00FF0000 with an alpha of 127 gives 0x7FFF0000.
    return color | a << 24;
  }

  MessageAdapter styleConfig;
  int type;
  String text;
}
