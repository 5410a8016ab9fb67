package com.jalvedex.chat;

/**
 * A connection to the chat server. State changes are reported to the listener.
 */
public abstract class Connection {
	/**
	 * Told of each state change, old state first.
	 */
	public interface ConnectionListener {
		void onConnectionStateUpdated(int oldState, int newState);
	}

	protected Connection.ConnectionListener listener;
	public long lastConnectTime;
	public long startTime;
	public int state;

	public Connection(Connection.ConnectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Type 0 is a SocketConnection; other types give null.
	 */
	public static Connection getConnecter(int type, Connection.ConnectionListener listener) {
		if (type == 0)
			return new SocketConnection(listener);
		return null;
	}

	public abstract void close();

	public abstract void connect(String host, int port);

	public abstract byte[] recv();

	public abstract boolean send(Object msg);

	public int state() {
		return state;
	}

	/**
	 * States: 0 closed, 1 connecting, 2 connected, 3 closing. Entering 1 stamps lastConnectTime.
	 * The listener is told of every call, old state first, even when the state stays the same.
	 */
	public void setState(int state) {
		int old = this.state;
		this.state = state;
		if (state == 1)
			lastConnectTime = System.currentTimeMillis();
		if (listener != null)
			listener.onConnectionStateUpdated(old, state);
	}
}
