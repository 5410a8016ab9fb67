package com.jalvedex.chat;

import java.util.List;

/**
 * Handles one kind of server command.
 */
public interface CommandHandler {

	/**
	 * Gets the decoded command, its id first.
	 */
	void handleServerResponse(List response);

	/**
	 * True when the command must be handled on the main thread.
	 */
	boolean isMainThread();
}
