package com.jalvedex.chat;

import java.io.File;

/**
 * Finds the page databases by name and scope. Each name and scope has its own file,
 * "<name>-<scope>.kv.db", in AppContext's database folder.
 */
public final class DatabaseManager {
	private static final DatabaseManager instance = new DatabaseManager();

	private DatabaseManager() {
	}

	public static DatabaseManager getInstance() {
		return instance;
	}

	public Database findDatabase(String name, int scope) {
		return new Database(new File(AppContext.getInstance().getDatabaseDir(), name + "-" + scope + ".kv.db"));
	}
}
