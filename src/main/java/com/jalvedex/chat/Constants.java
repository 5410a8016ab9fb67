package com.jalvedex.chat;

import java.net.URL;

/**
 * Client constants. The server host and prefixes come from game.config's base_url, so SDKConfig
 * must be initialized before this class is first used; without a base_url they are empty.
 */
public final class Constants {

	/**
	 * Version sent with the chat login.
	 */
	public static final Object CLIENT_VERSION = "1.0";

	/**
	 * Host of the chat socket: the host of base_url.
	 */
	public static final String DEFAULT_HOST;

	/**
	 * Scheme, host and port of base_url, ending with '/', e.g. "http://host:8080/".
	 */
	public static final String hostPrefix;

	/**
	 * base_url itself, ending with '/'.
	 */
	public static final String webServerPrefix;

	static {
		URL root = SDKConfig.url("/");
		URL base = SDKConfig.url("");
		DEFAULT_HOST = root != null ? root.getHost() : "";
		hostPrefix = root != null ? root.toString() : "";
		String prefix = base != null ? base.toString() : "";
		webServerPrefix = prefix.length() == 0 || prefix.endsWith("/") ? prefix : prefix + "/";
	}

	private Constants() {
	}
}
