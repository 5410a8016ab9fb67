package com.jalvedex.chat;

/**
 * Numbered status values sent by the server.
 */
public class StatsStore {
	public StatsStore() {
	}

	public void fireDataStateChanged() {
	}

	public void put(int key, String value) {
	}
}
