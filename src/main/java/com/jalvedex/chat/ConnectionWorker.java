package com.jalvedex.chat;

/**
 * The HttpConnection that runs a request and reports to its listener.
 */
public class ConnectionWorker extends HttpConnection {
	private HttpConnection.ConnectionListener delegate;

	public ConnectionWorker(SessionWebRequest request) {
		super(request);
	}

	public ConnectionWorker(SessionWebRequest request, HttpConnection.ConnectionListener delegate) {
		super(request);
		this.delegate = delegate;
	}

	public void cancelTask() {
	}

	public void execute() {
	}

	public void setDelegate(HttpConnection.ConnectionListener delegate) {
		this.delegate = delegate;
	}
}
