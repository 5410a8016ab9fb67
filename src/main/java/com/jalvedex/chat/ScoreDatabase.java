package com.jalvedex.chat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvedex.social.PPYLocalScore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Locally stored scores of one leaderboard key, kept in SQLite with the time each was set. The
 * database is opened for each call.
 */
public class ScoreDatabase {
	private File file;
	private String key;

	/**
	 * A null key is stored as "".
	 */
	ScoreDatabase(File file, String key) {
		this.file = file;
		this.key = key != null ? key : "";
	}

	private SQLiteDatabase open() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS scores (key TEXT, score INTEGER, time INTEGER)");
		return db;
	}

	final void addScore(int score) {
		SQLiteDatabase db = open();
		try {
			db.execSQL("INSERT INTO scores (key, score, time) VALUES (?, ?, ?)", new Object[] { key, score, System.currentTimeMillis() });
		} finally {
			db.close();
		}
	}

	/**
	 * The best count scores, highest first; among equal scores the latest first.
	 */
	public List<PPYLocalScore> listScores(int count) {
		ArrayList<PPYLocalScore> scores = new ArrayList<PPYLocalScore>();
		SQLiteDatabase db = open();
		try {
			Cursor c = db.rawQuery("SELECT score, time FROM scores WHERE key = ? ORDER BY score DESC, time DESC LIMIT ?",
					new String[] { key, String.valueOf(count) });
			try {
				while (c.moveToNext())
					scores.add(new PPYLocalScore(c.getInt(0), c.getLong(1)));
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
		return scores;
	}
}
