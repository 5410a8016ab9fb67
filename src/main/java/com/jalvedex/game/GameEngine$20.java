package com.jalvedex.game;

import com.jalvedex.chat.AppContext;
import com.jalvedex.social.PPYSocialWelcomeActivity;

class GameEngine$20 implements Runnable {
	final GameEngine engine;

	GameEngine$20(GameEngine engine2) {
		engine = engine2;
	}

	public void run() {
		// Uses the application context because a CanvasActivity host is finished right after.
		AppContext.getInstance().showWebActivity(AppContext.getInstance().getApplicationContext(), PPYSocialWelcomeActivity.class, null, false, null);
		// Only a CanvasActivity host is closed; other contexts stay open.
		if (engine.context instanceof CanvasActivity) {
			((CanvasActivity) engine.context).finish();
		}
	}
}
