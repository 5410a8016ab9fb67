package com.jalvedex.chat;

/**
 * Registers the page controllers of resumed screens in ControllerRegistry2.controllers, where
 * ContentDbManager finds them to reopen their page after a page update.
 */
public final class ControllerRegistry {
	private static final ControllerRegistry instance = new ControllerRegistry();

	private ControllerRegistry() {
	}

	public static ControllerRegistry getInstance() {
		return instance;
	}

	/**
	 * Adds the controller once; ControllerRegistry2.dispose takes it out.
	 */
	public void resume(ControllerRegistry2 controller) {
		synchronized (ControllerRegistry2.controllers) {
			if (!ControllerRegistry2.controllers.contains(controller))
				ControllerRegistry2.controllers.add(controller);
		}
	}
}
