package com.jalvedex.chat;

/**
 * The SQLite database of the bundled web pages.
 */
public class PageDatabase {
	public PageDatabase(String name) {
	}

	public void close() {
	}

	public int getVersion() {
		return 0;
	}

	public String newPageContent(String name) {
		return null;
	}

	public void savePage(String name, String content, int version, int flag) {
	}

	public void setVersion(int version) {
	}

	public void update(String sql) {
	}
}
