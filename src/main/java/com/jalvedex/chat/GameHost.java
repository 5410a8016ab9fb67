package com.jalvedex.chat;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;
import java.util.Locale;

/**
 * A web view of the page controller. A page of the page database is loaded from its content, any
 * other URL from the server; papaya:// links go to the controller.
 */
public class GameHost extends WebView {
	private WebViewController controller;
	/** The page shown in this view, set by WebWindow.setWebView. */
	WebWindow history;
	private boolean loadFromString;
	private boolean reusable;

	public GameHost(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith("papaya://"))
					return false;
				if (controller != null)
					controller.openUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				reusable = true;
				if (controller != null)
					controller.onPageFinished(GameHost.this);
			}
		});
	}

	public WebViewController getController() {
		return controller;
	}

	/**
	 * Whether the page came from the page database rather than the server.
	 */
	public boolean isLoadFromString() {
		return loadFromString;
	}

	/**
	 * Whether the page has finished loading and can be shown again as it is.
	 */
	public boolean isReusable() {
		return reusable;
	}

	/**
	 * Loads url: a URL under base_url names a page (the path up to any '?'), whose content in the
	 * page database for the device's locale (or else the default one) is loaded with its
	 * papaya_cache references made local; any other page is loaded from the server.
	 */
	public void loadPapayaUri(URL url) {
		reusable = false;
		String address = url.toString();
		String name = null;
		String content = null;
		if (address.startsWith(Constants.webServerPrefix)) {
			name = address.substring(Constants.webServerPrefix.length());
			int query = name.indexOf('?');
			if (query != -1)
				name = name.substring(0, query);
			ContentDbManager db = ContentDbManager.getInstance();
			content = db.newPageContent(name, Locale.getDefault().toString());
			if (content == null)
				content = db.newPageContent(name, null);
		}
		loadFromString = content != null;
		if (loadFromString) {
			boolean withSid = controller != null && controller.requireSid && !ContentDbManager.isSessionLess(name);
			String html = AppContext.getInstance().getWebCache().createLocalRefHtml(content, url, true, withSid);
			loadDataWithBaseURL(address, html, "text/html", "utf-8", null);
		} else {
			loadUrl(address);
		}
	}

	/**
	 * Runs script if the page defines the function, and does nothing (no script error) otherwise.
	 */
	public void noWarnCallJS(String function, String script) {
		evaluateJavascript("if (typeof " + function + " == 'function') " + script + ";", null);
	}

	public void setHistory(WebWindow history) {
		this.history = history;
	}

	void setController(WebViewController controller) {
		this.controller = controller;
	}
}
