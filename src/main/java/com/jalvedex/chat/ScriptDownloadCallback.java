/*
 * Ends the script update check. Both outcomes clear the manager's pending check and then start the
 * game. On success, a non-empty response is written to the script's cache file and the in-memory
 * scriptData is cleared.
 */
package com.jalvedex.chat;

import com.jalvedex.chat.FileUtils.Logger;

import java.io.File;

final class ScriptDownloadCallback implements HttpConnection.ConnectionListener {
	private ResourceManager owner;
	
	ScriptDownloadCallback(ResourceManager rm) {
		this.owner = rm;
	}

	@Override
	public final void connectionFailed(HttpConnection connection, int error) {
		this.owner.scriptCheckRequest = null;
		this.owner.startGame();
	}

	@Override
	public final void connectionFinished(HttpConnection connection) {
		this.owner.scriptCheckRequest = null;
		try {
			byte[] data = connection.getData();
			if (data != null && data.length > 0) {
				File target = this.owner.cacheFile(SDKConfig.scriptName);
				FileUtils.writeBytesToFile(target, data);
				this.owner.scriptData = null;
			}
		} catch (Exception e) {
			Logger.w("Failed to save script data: "+e);
		}
		this.owner.startGame();
	}

}
