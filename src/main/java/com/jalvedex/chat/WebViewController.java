package com.jalvedex.chat;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller of the web pages shown inside a RelativeLayout: a history of WebWindows, each shown in
 * a GameHost from WebViewManager, with a loading view over them. Pages are named by page name
 * (resolved against base_url) or by "papaya://slidenewpage?" and a page name.
 */
public class WebViewController {
	/** The controllers of resumed screens (see ControllerRegistry); also the lock of the list. */
	public static final List<WebViewController> controllers = new ArrayList<WebViewController>();
	private static final String SLIDE_NEW_PAGE = "papaya://slidenewpage?";
	private static final String START_GAME = "papaya://startgame";
	protected RelativeLayout contentView;
	protected TextView loadingView;
	private final ArrayList<WebWindow> history = new ArrayList<WebWindow>();
	private final String initUrl;
	private Activity activity;
	private String defaultTitle;
	boolean requireSid = true;

	public WebViewController(RelativeLayout contentView, String initUrl) {
		this.contentView = contentView;
		this.initUrl = initUrl;
		setupViews();
	}

	/**
	 * The controller does not use the id.
	 */
	public WebViewController(RelativeLayout contentView, String initUrl, int controllerId) {
		this(contentView, initUrl);
	}

	/**
	 * Binds the web view to this controller and puts it under the loading view, in front of the
	 * other pages (index 0 of the content view is always the newest page's view).
	 */
	public void configWebView(GameHost wv) {
		wv.setController(this);
		ThreadUtils.removeFromSuperView(wv);
		contentView.addView(wv, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Frees the web views of every page and leaves the registry.
	 */
	public void dispose() {
		synchronized (controllers) {
			controllers.remove(this);
		}
		for (WebWindow window : history)
			window.freeWebView();
		history.clear();
		activity = null;
	}

	public View getMainView() {
		return contentView;
	}

	public void hideLoading() {
		ThreadUtils.runInHandlerThread(new Runnable() {
			public void run() {
				hideLoadingInUIThread();
			}
		});
	}

	/**
	 * Goes back to the page before; false on the first page.
	 */
	public boolean onBackClicked() {
		if (history.size() < 2)
			return false;
		history.remove(history.size() - 1).freeWebView();
		openWindow(history.get(history.size() - 1), true);
		return true;
	}

	/**
	 * Tells the current page through its script function orientationchanged, if it has one.
	 */
	public void onOrientationChanged(int orientation) {
		WebWindow window = current();
		if (window != null && window.getWebView() != null)
			window.getWebView().noWarnCallJS("orientationchanged", "orientationchanged(" + orientation + ")");
	}

	/**
	 * Opens the first page when none is open yet, else shows the current page again, reloading it
	 * when it came from the page database (so an updated page shows its new content).
	 */
	public void openInitUrlIfPossible() {
		ThreadUtils.runInHandlerThread(new Runnable() {
			public void run() {
				WebWindow window = current();
				if (window == null)
					openUrl(initUrl);
				else
					openWindow(window, true);
			}
		});
	}

	/**
	 * Opens "papaya://slidenewpage?page" or a page name as a new page over the current one.
	 * "papaya://startgame" starts the game screen once the script is up to date
	 * (ResourceManager.checkScriptUpdate).
	 */
	public void openUrl(String url) {
		if (START_GAME.equals(url)) {
			startGame();
			return;
		}
		if (url.startsWith(SLIDE_NEW_PAGE))
			url = url.substring(SLIDE_NEW_PAGE.length());
		WebWindow top = current();
		if (top != null)
			top.hideWebView();
		WebWindow window = new WebWindow(SDKConfig.url(url), defaultTitle);
		history.add(window);
		openWindow(window, false);
	}

	public void setActivityContext(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The title of the pages this controller opens.
	 */
	public void setDefaultTitle(String title) {
		this.defaultTitle = title;
	}

	/**
	 * Whether pages ask for the session (ContentDbManager.isSessionLess pages never do).
	 */
	public void setRequireSid(boolean requireSid) {
		this.requireSid = requireSid;
	}

	public void showLoading(final String text, final boolean fullScreen) {
		ThreadUtils.runInHandlerThread(new Runnable() {
			public void run() {
				showLoadingInUIThread(text, fullScreen);
			}
		});
	}

	/**
	 * This controller starts no location updates, so there is nothing to stop.
	 */
	public void stopLocation(boolean stop) {
	}

	/**
	 * Adds the loading view, hidden, over the whole content view.
	 */
	protected void setupViews() {
		loadingView = new TextView(contentView.getContext());
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setVisibility(View.GONE);
		contentView.addView(loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	protected void hideLoadingInUIThread() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * A null text shows the localized "loading.loading"; the view always covers the pages.
	 */
	protected void showLoadingInUIThread(String text, boolean fullScreen) {
		loadingView.setText(text != null ? text : StringResources.getString("loading.loading"));
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Called by a GameHost when its page has loaded: the current page is shown.
	 */
	void onPageFinished(GameHost wv) {
		if (wv.history != null && wv.history == current()) {
			wv.setVisibility(View.VISIBLE);
			hideLoading();
		}
	}

	private WebWindow current() {
		return history.isEmpty() ? null : history.get(history.size() - 1);
	}

	/**
	 * Shows the window's page; while it loads the loading view shows.
	 */
	private void openWindow(WebWindow window, boolean reuse) {
		if (activity != null && window.getTitle() != null)
			activity.setTitle(window.getTitle());
		if (!window.openWebView(this, null, reuse))
			showLoading(null, false);
	}

	/**
	 * Starts the game screen at once when checkScriptUpdate makes no check, or when the game need
	 * not wait for it (force_update=0); otherwise its listener starts the game when the check ends.
	 */
	private void startGame() {
		if (AppContext.getInstance().getGameCache().checkScriptUpdate(current().getWebView()) || !SDKConfig.forceUpdate)
			ActivityResultDispatcher.startGameActivity(contentView.getContext());
	}
}
