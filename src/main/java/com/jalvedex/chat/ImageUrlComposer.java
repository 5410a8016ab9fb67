package com.jalvedex.chat;

/**
 * Builds the image URL of a user.
 */
public final class ImageUrlComposer {
	private ImageUrlComposer() {
	}

	public static String composeImageUrl(int id) {
		return null;
	}
}
