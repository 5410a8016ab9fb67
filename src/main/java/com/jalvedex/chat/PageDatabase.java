package com.jalvedex.chat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The SQLite database of the bundled web pages, in AppContext's database folder: table
 * pages(name, content, type, flag), its version in SQLite's user_version (see assets/pages.sql).
 */
public class PageDatabase {
	private final SQLiteDatabase db;

	public PageDatabase(String name) {
		db = SQLiteDatabase.openDatabase(new File(AppContext.getInstance().getDatabaseDir(), name).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public void close() {
		db.close();
	}

	public int getVersion() {
		return db.getVersion();
	}

	/**
	 * The page's content, or null when there is no page of that name.
	 */
	public String newPageContent(String name) {
		Cursor c = db.rawQuery("SELECT content FROM pages WHERE name = ?", new String[] { name });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Adds the page or replaces the one of that name.
	 */
	public void savePage(String name, String content, int type, int flag) {
		db.execSQL("INSERT OR REPLACE INTO pages (name, content, type, flag) VALUES (?, ?, ?, ?)",
				new Object[] { name, content, type, flag });
	}

	public void setVersion(int version) {
		db.setVersion(version);
	}

	/**
	 * Runs one statement, e.g. "BEGIN TRANSACTION".
	 */
	public void update(String sql) {
		db.execSQL(sql);
	}
}
