package com.jalvedex.chat;

import java.io.File;
import java.net.URL;

/**
 * An HTTP request for the web cache, optionally signed with the session id. A request needs the
 * session id unless told otherwise; the worker then adds the session key of the chat PPYSession
 * to the URL as "sid".
 */
public class SessionWebRequest {
	/** How long a request that needs the session may wait for login before it expires. */
	static final long EXPIRE_MS = 30000;

	protected URL url;
	protected File saveFile;
	protected boolean cacheable;
	private boolean requireSid = true;
	private boolean dispatchable = true;
	private int connectionType;
	private HttpConnection.ConnectionListener delegate;
	/** When the request was made; isExpired counts from here. */
	long createTime = System.currentTimeMillis();

	public SessionWebRequest(URL url, boolean cacheable) {
		this.url = url;
		this.cacheable = cacheable;
	}

	/**
	 * Takes the request out of the web cache's queue, or stops its running worker; its delegate
	 * is not told.
	 */
	public void cancel() {
		AppContext.getInstance().getWebCache().removeRequest(this);
	}

	public HttpConnection.ConnectionListener getDelegate() {
		return delegate;
	}

	/**
	 * The file the answer is written to. A cacheable request without one of its own has the web
	 * cache's file for its URL, once that file exists.
	 */
	public File getSaveFile() {
		if (saveFile == null && cacheable) {
			return AppContext.getInstance().getWebCache().cachedFile(url.toString(), true);
		}
		return saveFile;
	}

	public URL getUrl() {
		return url;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() - createTime > EXPIRE_MS;
	}

	public boolean isRequireSid() {
		return requireSid;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	/** Kept with the request (the web cache gives scripts, ".js", type 1); the worker does not use it. */
	public void setConnectionType(int type) {
		this.connectionType = type;
	}

	public void setDelegate(HttpConnection.ConnectionListener delegate) {
		this.delegate = delegate;
	}

	/** Kept with the request (the script check and download turn it off); the worker does not use it. */
	public void setDispatchable(boolean dispatchable) {
		this.dispatchable = dispatchable;
	}

	public void setRequireSid(boolean requireSid) {
		this.requireSid = requireSid;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	/**
	 * Called on the main thread with the body of a successful answer, before the worker's listener
	 * is told. Returns false to report the answer as failed instead.
	 */
	boolean handleResponse(byte[] data) {
		return true;
	}
}
