package com.jalvedex.chat;

/**
 * Keeps track of the page controllers that are in front.
 */
public final class ControllerRegistry {
	private static final ControllerRegistry instance = new ControllerRegistry();

	private ControllerRegistry() {
	}

	public static ControllerRegistry getInstance() {
		return instance;
	}

	public void resume(ControllerRegistry2 controller) {
	}
}
