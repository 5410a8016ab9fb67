package com.jalvedex.chat;

import android.content.Context;
import android.webkit.WebView;

import java.net.URL;

/**
 * A web view of the page controller; papaya:// links go to its controller.
 */
public class GameHost extends WebView {
	public GameHost(Context context) {
		super(context);
	}

	public ControllerRegistry2 getController() {
		return null;
	}

	public boolean isLoadFromString() {
		return false;
	}

	public boolean isReusable() {
		return false;
	}

	public void loadPapayaUri(URL url) {
	}

	public void noWarnCallJS(String function, String args) {
	}

	public void setHistory(WebWindow history) {
	}
}
