package com.jalvedex.treasure;

public final class R {
  public static final class xml {
// aapt resource value: 0x7f030000
public static final int papayawallpaper = 0x7f030000;
  }
  public static final class string {
    public static final int app_name=0x7f040000;
    public static final int wallpaper_service_name=0x7f040001;
    public static final int description=0x7f040002;
  }
  public static final class drawable {
    public static final int icon=0x7f020000;
// aapt resource value: 0x7f020001
public static final int wallpaper_icon=0x7f020001;
  }
  public static final class attr {
  }
}
