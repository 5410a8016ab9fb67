package com.jalvedex.chat;

/**
 * Receives the connection-state and chat-session changes of the ServerConnection.
 */
public interface ConnectionDelegate {

	/**
	 * True when the callbacks must be delivered on the main thread.
	 */
	boolean isRunInMainThread();

	void onChatSessionIDUpdated(String oldID, String chatSessionID);

	void onConnecting();

	void onConnectionEstablished();

	void onConnectionLost();
}
