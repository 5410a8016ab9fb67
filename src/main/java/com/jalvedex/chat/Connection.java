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

	public static Connection getConnecter(int type, Connection.ConnectionListener listener) {
		return null;
	}

	public abstract void close();

	public abstract void connect(String host, int port);

	public abstract byte[] recv();

	public abstract boolean send(Object msg);

	public int state() {
		return 0;
	}

	public void setState(int state) {
	}
}
