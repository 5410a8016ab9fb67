package com.jalvedex.chat;

/**
 * A value a callee can set for its caller.
 */
public class ResultHolder<T> {

	public T value;

	public ResultHolder(T value) {
		this.value = value;
	}
}
