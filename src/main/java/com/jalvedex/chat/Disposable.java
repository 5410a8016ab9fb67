package com.jalvedex.chat;

/**
 * Something that holds resources until it is disposed.
 */
public interface Disposable {

	void dispose();
}
