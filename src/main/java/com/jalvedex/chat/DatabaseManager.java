package com.jalvedex.chat;

/**
 * Finds the page databases by name and scope.
 */
public final class DatabaseManager {
	private static final DatabaseManager instance = new DatabaseManager();

	private DatabaseManager() {
	}

	public static DatabaseManager getInstance() {
		return instance;
	}

	public Database findDatabase(String name, int scope) {
		return null;
	}
}
