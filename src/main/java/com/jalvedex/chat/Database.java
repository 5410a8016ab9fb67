package com.jalvedex.chat;

/**
 * A key-value store that the web pages keep data in.
 */
public class Database {
	public void kvSave(String key, String value, int life) {
	}
}
