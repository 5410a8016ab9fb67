/*
 * Runs one SessionWebRequest over HttpURLConnection and hands its status and body back. fetch
 * builds the URL, sends any POST body, and reads the answer only on HTTP 200, then posts report to
 * the main thread. report stores the body and calls the request's handleResponse to pick success
 * or failure. cancelTask and the worker thread share the cancelled flag and the connection field.
 */
package com.jalvedex.chat;

import android.net.Uri;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The HttpConnection that runs a request and reports to its listener. The request runs on a
 * thread of its own; the listener is told on the main thread: connectionFinished, or
 * connectionFailed with the HTTP status, 0 when no answer came. The answer of a request with a
 * save file is also written to that file.
 */
public class ConnectionWorker extends HttpConnection {
	private static final int TIMEOUT_MS = 20000;

	private HttpConnection.ConnectionListener delegate;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public ConnectionWorker(SessionWebRequest request) {
		super(request);
	}

	public ConnectionWorker(SessionWebRequest request, HttpConnection.ConnectionListener delegate) {
		super(request);
		this.delegate = delegate;
	}

	/** Stops the request; no callback follows. */
	public void cancelTask() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	public void execute() {
		new Thread(new Runnable() {
			public void run() {
				fetch();
			}
		}, "ConnectionWorker").start();
	}

	public void setDelegate(HttpConnection.ConnectionListener delegate) {
		this.delegate = delegate;
	}

	private void fetch() {
		int status = 0;
		byte[] body = null;
		HttpURLConnection conn = null;
		try {
			String url = request.getUrl().toString();
			if (request.isRequireSid()) {
				// Uses '?' when the URL has no query yet and '&' otherwise, so ".../api/x" becomes
				// ".../api/x?sid=KEY".
				url += (url.indexOf('?') == -1 ? '?' : '&') + "sid=" + Uri.encode(PPYSession.getInstance().getSessionKey());
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Published in the volatile field so that cancelTask, running on another thread, can
			// disconnect a read in progress.
			connection = conn;
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (request instanceof HttpPostRequest) {
				HttpPostRequest post = (HttpPostRequest) request;
				byte[] out = post.getData();
				// Without raw data, the params map is sent as a URL-encoded form, for example
				// "a=1&b=2".
				if (out == null) {
					StringBuilder form = new StringBuilder();
					for (Object o : post.getParams().entrySet()) {
						Map.Entry e = (Map.Entry) o;
						if (form.length() > 0) {
							form.append('&');
						}
						form.append(Uri.encode((String) e.getKey())).append('=').append(Uri.encode((String) e.getValue()));
					}
					out = StringUtils.utf8Bytes(form.toString());
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(out);
				os.close();
			}
			// Any status other than 200 leaves body null, so report sends connectionFailed with
			// that status.
			status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				body = FileUtils.dataFromStream(conn.getInputStream());
				// A request cancelled during the read does not write its save file.
				if (body != null && request.getSaveFile() != null && !cancelled) {
					FileUtils.writeBytesToFile(request.getSaveFile(), body);
				}
			}
		} catch (Exception e) {
			FileUtils.Logger.w("Failed to fetch %s: %s", request.getUrl(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		final int code = status;
		final byte[] answer = body;
		ThreadUtils.runInHandlerThread(new Runnable() {
			public void run() {
				report(code, answer);
			}
		});
	}

	private void report(int status, byte[] body) {
		// Checked again on the main thread because a cancel can come after fetch ends but before
		// report runs.
		if (cancelled || delegate == null) {
			return;
		}
		// Set before the callbacks so a listener can read the answer from the connection.
		data = body;
		// A 200 answer still fails when handleResponse rejects the body, and connectionFailed then
		// gets 200.
		if (body != null && request.handleResponse(body)) {
			delegate.connectionFinished(this);
		} else {
			delegate.connectionFailed(this, status);
		}
	}
}
