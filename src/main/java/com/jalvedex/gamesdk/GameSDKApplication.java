/*
 * At process start, loads game.config into SDKConfig and then sets up the social SDK with its key
 * and the "auto" language. A config error is shown as a toast and logged, not thrown. The social
 * SDK is still set up, possibly with a null key.
 */
package com.jalvedex.gamesdk;

import android.app.Application;

import com.jalvedex.chat.FileUtils.Logger;
import com.jalvedex.chat.SDKConfig;
import com.jalvedex.chat.ThreadUtils;
import com.jalvedex.social.PPYSocial;

public class GameSDKApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			SDKConfig.initialize(this);
		} catch (Exception e) {
			ThreadUtils.toast(this, "Failed to parse game.config: "+e, true);
			Logger.w("Failed to parse game.config: "+e);
		}
		PPYSocial.initWithConfig(this, new PPYSocial.Config() {
			@Override
			public String getApiKey() {
				return SDKConfig.socialKey;
			}
			
			@Override
			public String getPreferredLanguage() {
				return "auto";
			}
		});
	}
}
