package com.jalvedex.chat;

import java.net.URL;

/**
 * Builds the icon URL of an app on the server of base_url.
 */
public final class ImageUrls {
	private ImageUrls() {
	}

	/**
	 * Returns null when base_url is not set.
	 */
	public static String composeAppIconUrl(int appId) {
		URL url = SDKConfig.url("appicon?aid=" + appId);
		return url != null ? url.toString() : null;
	}
}
