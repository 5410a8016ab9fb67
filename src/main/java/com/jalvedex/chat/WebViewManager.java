package com.jalvedex.chat;

import java.net.URL;

/**
 * Hands out GameHost web views and takes them back for reuse.
 */
public final class WebViewManager {
	private static final WebViewManager instance = new WebViewManager();

	private WebViewManager() {
	}

	public static WebViewManager getInstance() {
		return instance;
	}

	public void freeWebView(GameHost webView) {
	}

	public GameHost getWebView(ControllerRegistry2 controller, URL url, ResultHolder<Boolean> fromCache) {
		return null;
	}
}
