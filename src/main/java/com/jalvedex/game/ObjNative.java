package com.jalvedex.game;

import org.mozilla.javascript.Function;

/**
 * A script function held by native code.
 */
public class ObjNative {
	final Function function;

	ObjNative(Function function) {
		this.function = function;
	}
}
