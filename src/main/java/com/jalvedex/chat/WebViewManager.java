package com.jalvedex.chat;

import java.net.URL;

/**
 * Hands out GameHost web views and takes them back. Views are not pooled: each page gets a new
 * view (so fromCache stays false) and a freed view is destroyed.
 */
public final class WebViewManager {
	private static final WebViewManager instance = new WebViewManager();

	private WebViewManager() {
	}

	public static WebViewManager getInstance() {
		return instance;
	}

	/**
	 * Detaches the view and destroys it.
	 */
	public void freeWebView(GameHost webView) {
		ThreadUtils.removeFromSuperView(webView);
		webView.destroy();
	}

	/**
	 * A new view in the controller's content view, bound to the controller.
	 */
	public GameHost getWebView(WebViewController controller, URL url, ResultHolder<Boolean> fromCache) {
		GameHost webView = new GameHost(controller.contentView.getContext());
		controller.configWebView(webView);
		return webView;
	}
}
