package com.jalvedex.game;

import com.jalvedex.chat.AppContext;

/**
 * Passes score and boardID to AppContext.updateScore when run.
 */
class GameEngine$17 implements Runnable {
	final GameEngine engine;
	final int score;
	final String boardID;

	GameEngine$17(GameEngine engine2, int score2, String s) {
		engine = engine2;
		score = score2;
		boardID = s;
	}

	public void run() {
		AppContext.getInstance().updateScore(score, boardID);
	}
}
