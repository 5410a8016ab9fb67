/*
 * Handles the end of a resource download. On failure or success it first removes the request from
 * the manager's pending table by name. Then, if the activity and its engine exist, a failure is
 * reported with requestResponsed(name, 0) and a success is registered with addResTable.
 */
package com.jalvedex.chat;

import com.jalvedex.game.CanvasActivity;

final class ResourceRequestCallback implements HttpConnection.ConnectionListener {
	private ResourceManager owner;
	
	ResourceRequestCallback(ResourceManager rm) {
		this.owner = rm;
	}

	@Override
	public final void connectionFailed(HttpConnection connection, int error) {
		DownloadRequest request = (DownloadRequest)connection.getRequest();
		this.owner.requests.remove(request.name);
		if (CanvasActivity.instance != null && CanvasActivity.instance.engine != null) {
			CanvasActivity.instance.engine.requestResponsed(request.name, 0);
		}
	}

	@Override
	public final void connectionFinished(HttpConnection connection) {
		DownloadRequest request = (DownloadRequest)connection.getRequest();
		this.owner.requests.remove(request.name);
		if (CanvasActivity.instance != null && CanvasActivity.instance.engine != null) {
			CanvasActivity.instance.engine.addResTable(request.name);
		}
	}

}
