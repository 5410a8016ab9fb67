/*
 * Keeps a single server connection alive while resource consumers are registered. Registering a
 * consumer cancels any pending disconnect and starts the connection thread if there is none.
 * Removing the last consumer schedules a DisconnectTask for three minutes later. That task closes
 * the connection unless a new registration cancelled it first. Sends go through the current
 * connection thread and fail when there is none.
 */
package com.jalvedex.chat;

public final class ConnectionManager {

	private static ConnectionManager instance = new ConnectionManager();

	public static ConnectionManager getInstance() {
		return instance;
	}

	private ServerConnection connectionThread;

	private DisconnectTask disconnectTask;

	private ResourceConsumerRegistry resourceConsumers = new ResourceConsumerRegistry();

	private ConnectionManager() {
	}

	private void connect() {
		if (disconnectTask != null) {
			// The task is already posted, so it can only be stopped through this flag, which run()
			// checks before disconnecting.
			disconnectTask.cancelled = true;
			disconnectTask = null;
		}
		if (connectionThread == null) {
			connectionThread = new ServerConnection();
			connectionThread.start();
		}
	}

	private void disconnect() {
		if (connectionThread != null) {
			connectionThread.dispose();
		}
		connectionThread = null;
	}

	public final ServerConnection getConnectionThread() {
		return connectionThread;
	}

	public final boolean hasConsumers() {
		return resourceConsumers.size() != 0;
	}

	public final void registerResourceConsumer(ResourceConsumer resourceConsumer) {
		resourceConsumers.registerResourceConsumer(resourceConsumer);
		connect();
	}

	/**
	 * Returns false without sending when there is no connection thread; otherwise the result comes
	 * from the thread's own send.
	 */
	public final boolean send(int type, Object... args) {
		if (connectionThread == null) {
			return false;
		}
		return connectionThread.send(type, args);
	}

	public final void sendChatMessage(ChatEntity chatEntity, String message) {
		if (connectionThread != null) {
			// The message type depends on the entity: 6 for a buddy, with -1 and the user ID; 22
			// for a chat room, by roomId; 32 for a private chat, by sid. Any other entity type
			// sends nothing.
			if (chatEntity instanceof Buddy) {
				send(6, -1, ((Buddy) chatEntity).getUserID(), message);
				return;
			} else if (chatEntity instanceof ChatRoom) {
				send(22, ((ChatRoom) chatEntity).roomId, message);
				return;
			} else if (chatEntity instanceof PrivateChat) {
				send(32, ((PrivateChat) chatEntity).sid, message);
				return;
			}
		}
	}

	public final void sendPhoto(ChatEntity chatEntity, byte[] jpgData, String anID) {
		if (chatEntity == null || jpgData == null || anID == null) {
			return;
		}
		if (connectionThread != null) {
			if (chatEntity instanceof Buddy) {
				send(7, -1, ((Buddy) chatEntity).userId, jpgData, anID);
			}
			chatEntity.addSystemMessage(ResourceHelper.string(StringResources.getString("chat.msg.sending.photo")));
			chatEntity.fireDataStateChanged();
		}
	}

	public final void unregisterResourceConsumer(ResourceConsumer resourceConsumer) {
		resourceConsumers.unregisterResourceConsumer(resourceConsumer);
		// At most one disconnect is pending at a time, and 180000 ms is three minutes.
		if (resourceConsumers.size() == 0 && disconnectTask == null) {
			disconnectTask = new DisconnectTask();
			ThreadUtils.postDelayed(disconnectTask, 180000L);
		}
	}

	/**
	 * Drops the connection once no consumer is left, unless a new consumer cancelled it.
	 */
	final class DisconnectTask implements Runnable {

		private ConnectionManager owner;
		boolean cancelled;

		private DisconnectTask() {
			this.owner = ConnectionManager.this;
			this.cancelled = false;
		}

		@Override
		public final void run() {
			if (!cancelled) {
				owner.disconnect();
			}
		}
	}
}
