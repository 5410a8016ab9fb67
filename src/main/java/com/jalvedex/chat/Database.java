package com.jalvedex.chat;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A key-value store that the web pages keep data in, kept in SQLite. Each value has a life in
 * seconds, stored as the time it expires (0 for a life of 0: no end). The database is opened for
 * each call.
 */
public class Database {
	final File file;

	Database(File file) {
		this.file = file;
	}

	private SQLiteDatabase open() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS kv (key TEXT PRIMARY KEY, value TEXT, expire INTEGER)");
		return db;
	}

	/**
	 * Stores value under key, replacing the old one; a null value removes the key.
	 */
	public void kvSave(String key, String value, int life) {
		SQLiteDatabase db = open();
		try {
			if (value == null) {
				db.execSQL("DELETE FROM kv WHERE key = ?", new Object[] { key });
			} else {
				long expire = life > 0 ? System.currentTimeMillis() + life * 1000L : 0;
				db.execSQL("INSERT OR REPLACE INTO kv (key, value, expire) VALUES (?, ?, ?)", new Object[] { key, value, expire });
			}
		} finally {
			db.close();
		}
	}
}
