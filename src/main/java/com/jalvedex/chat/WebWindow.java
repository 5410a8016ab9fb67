/*
 * Holds the URL and title of one page along with the GameHost view that shows it. openWebView
 * either gets a view from WebViewManager or reuses the one held, and then either shows the page as
 * it is or starts a load. setWebView attaches a view only while none is held and registers this
 * window as that view's history. Passing null detaches the view: the page is told webdisappeared()
 * and the view goes back to the manager. setTitleCtx derives the title from a JSON context.
 */
package com.jalvedex.chat;

import android.view.View;

import org.json.JSONObject;

import java.net.URL;

public final class WebWindow {
    /**
     * The view now showing this window. It changes only through setWebView.
     */
    private GameHost webView;
    private JSONObject titleContext;
    private URL uri;
    private String title;

    public WebWindow(URL uri, String title) {
        // The constructor rewrites the URL through JsonUtil.rewriteURL, while setUri stores its
        // argument as given.
        this.uri = JsonUtil.rewriteURL(uri);
        this.title = title;
    }

    public final void freeWebView() {
        setWebView(null);
    }

    public final String getTitle() {
        return this.title;
    }

    public final JSONObject getTitleCtx() {
        return this.titleContext;
    }

    public final URL getUri() {
        return this.uri;
    }

    public final GameHost getWebView() {
        return this.webView;
    }

    /**
     * Hides the view without freeing it and tells the page webdisappeared().
     */
    public final void hideWebView() {
        if (this.webView != null) {
            this.webView.setVisibility(View.INVISIBLE);
            this.webView.noWarnCallJS("webdisappeared", "webdisappeared()");
        }
    }

    /**
     * Returns true only when a page is shown as it is, without loading. False means a load was
     * started with the view hidden, or controller is null, or both url and the stored uri are
     * null. With no view held, one is obtained from WebViewManager, which gets the URL only if
     * reuse is allowed. A null url falls back to the stored uri.
     */
    public final boolean openWebView(WebViewController controller, URL url, boolean reuseWebView) {
        if (controller == null) {
            return false;
        }
        if (url == null && this.uri == null) {
            return false;
        }
        URL realUrl = JsonUtil.rewriteURL(url);
        if (this.webView == null) {
            ResultHolder<Boolean> fromCache = new ResultHolder<Boolean>(false);
            setWebView(WebViewManager.getInstance().getWebView(controller, reuseWebView ? realUrl : null, fromCache));
            if (fromCache.value) {
                this.webView.setVisibility(View.VISIBLE);
                return true;
            }
            this.webView.setVisibility(View.INVISIBLE);
            if (realUrl == null) {
                realUrl = this.uri;
            }
            this.webView.loadPapayaUri(realUrl);
        } else {
            // A held view configured by a different controller is reconfigured for this one.
            if (this.webView.getController() != controller) {
                controller.configWebView(this.webView);
            }
            // A new URL, or reuse not allowed, forces a reload. Otherwise a reusable page that
            // wasn't loaded from a string is shown as it is.
            if (realUrl != null || !reuseWebView) {
                this.webView.setVisibility(View.INVISIBLE);
                if (realUrl == null) {
                    realUrl = this.uri;
                }
                this.webView.loadPapayaUri(realUrl);
            } else if (this.webView.isReusable() && !this.webView.isLoadFromString()) {
                this.webView.setVisibility(View.VISIBLE);
                return true;
            } else {
                this.webView.setVisibility(View.INVISIBLE);
                this.webView.loadPapayaUri(this.uri);
            }
        }
        return false;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setTitleCtx(JSONObject titleContext) {
        this.titleContext = titleContext;
        // Takes the title from the context's "title" entry, passing the current title as the
        // fallback.
        this.title = StringUtils.nonNullString(JsonUtil.getJsonString(this.titleContext, "title"), this.title);
    }

    public final void setUri(URL uri) {
        this.uri = uri;
    }

    /**
     * Only a null argument replaces a held view: it tells the page webdisappeared(), unlinks the
     * history and returns the view to WebViewManager. A non-null argument is ignored while a view
     * is held, so callers must free the view first.
     */
    public final void setWebView(GameHost gameHost) {
        if (this.webView != null) {
            if (gameHost == null) {
                this.webView.noWarnCallJS("webdisappeared", "webdisappeared()");
                this.webView.setHistory(null);
                WebViewManager.getInstance().freeWebView(this.webView);
                this.webView = null;
                return;
            }
            return;
        }
        this.webView = gameHost;
        if (gameHost != null) {
            gameHost.setHistory(this);
        }
    }
}
