package com.jalvedex.chat;

import java.io.File;
import java.net.URL;

/**
 * An HTTP request for the web cache, optionally signed with the session id.
 */
public class SessionWebRequest {
	protected URL url;
	protected File saveFile;
	protected boolean cacheable;

	public SessionWebRequest(URL url, boolean cacheable) {
		this.url = url;
		this.cacheable = cacheable;
	}

	public void cancel() {
	}

	public HttpConnection.ConnectionListener getDelegate() {
		return null;
	}

	public File getSaveFile() {
		return saveFile;
	}

	public URL getUrl() {
		return url;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public boolean isExpired() {
		return false;
	}

	public boolean isRequireSid() {
		return false;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public void setConnectionType(int type) {
	}

	public void setDelegate(HttpConnection.ConnectionListener delegate) {
	}

	public void setDispatchable(boolean dispatchable) {
	}

	public void setRequireSid(boolean requireSid) {
	}

	public void setUrl(URL url) {
		this.url = url;
	}
}
