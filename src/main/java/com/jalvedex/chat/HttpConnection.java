package com.jalvedex.chat;

import android.graphics.Bitmap;

import java.net.URL;

/**
 * One HTTP exchange for a SessionWebRequest and its result.
 */
public class HttpConnection {
	/**
	 * Told when a connection finishes or fails.
	 */
	public interface ConnectionListener {
		void connectionFailed(HttpConnection conn, int errorCode);

		void connectionFinished(HttpConnection conn);
	}

	protected SessionWebRequest request;

	public HttpConnection(SessionWebRequest request) {
		this.request = request;
	}

	public static Bitmap getCachedBitmap(URL url, boolean roundedCorner) {
		return null;
	}

	public void fireConnectionFailedToRequest(int errorCode) {
	}

	public void fireConnectionFinishedToRequest() {
	}

	public Bitmap getBitmap(boolean roundedCorner) {
		return null;
	}

	public byte[] getData() {
		return null;
	}

	public int getDataLength() {
		return 0;
	}

	public SessionWebRequest getRequest() {
		return request;
	}
}
