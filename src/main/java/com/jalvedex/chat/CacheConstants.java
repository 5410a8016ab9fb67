package com.jalvedex.chat;

/**
 * Constants of the web resource cache.
 */
public final class CacheConstants {

	/**
	 * Prefix of the content URIs that name a file in the web cache directory; the file name
	 * follows it.
	 */
	public static final String contentPrefix = "content://com.jalvedex.chat.cache/";

	private CacheConstants() {
	}
}
