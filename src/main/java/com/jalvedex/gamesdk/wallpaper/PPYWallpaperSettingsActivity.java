/*
 * Web settings screen for the wallpaper. It opens SDKConfig's wallpaper_settings_url and turns off
 * the network tip.
 */
package com.jalvedex.gamesdk.wallpaper;

import com.jalvedex.chat.SDKConfig;
import com.jalvedex.chat.WebBaseActivity;

public class PPYWallpaperSettingsActivity extends WebBaseActivity {

	@Override
	protected boolean isShowNetworkTip() {
		return false;
	}

	@Override
	protected String getDefaultInitUrl() {
		return SDKConfig.wallpaperSettingsUrl;
	}

}
