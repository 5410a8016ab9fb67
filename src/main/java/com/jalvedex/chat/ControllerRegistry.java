package com.jalvedex.chat;

/**
 * Registers the page controllers of resumed screens in WebViewController.controllers, where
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
	 * Adds the controller once; WebViewController.dispose takes it out.
	 */
	public void resume(WebViewController controller) {
		synchronized (WebViewController.controllers) {
			if (!WebViewController.controllers.contains(controller))
				WebViewController.controllers.add(controller);
		}
	}
}
