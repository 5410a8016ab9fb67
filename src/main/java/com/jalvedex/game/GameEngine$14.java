package com.jalvedex.game;

import com.jalvedex.chat.AppContext;
import com.jalvedex.social.PPYSocialMoreActivity;

/**
 * Opens the "static_more" page in PPYSocialMoreActivity from the engine's context.
 */
class GameEngine$14 implements Runnable {
	final GameEngine engine;

	GameEngine$14(GameEngine engine2) {
		engine = engine2;
	}

	public void run() {

		AppContext.getInstance().showWebActivity(engine.context, PPYSocialMoreActivity.class, "static_more");
	}
}
