package com.jalvedex.chat;

import java.net.URL;

/**
 * Builds the image URL of a user on the server of base_url.
 */
public final class ImageUrlComposer {
	private ImageUrlComposer() {
	}

	/**
	 * Returns null when base_url is not set.
	 */
	public static String composeImageUrl(int id) {
		URL url = SDKConfig.url("usericon?uid=" + id);
		return url != null ? url.toString() : null;
	}
}
