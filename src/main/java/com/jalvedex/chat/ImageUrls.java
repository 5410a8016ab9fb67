package com.jalvedex.chat;

/**
 * Builds the icon URL of an app.
 */
public final class ImageUrls {
	private ImageUrls() {
	}

	public static String composeAppIconUrl(int appId) {
		return null;
	}
}
