package com.jalvedex.game;

import com.jalvedex.chat.AppContext;

/**
 * Passes score and boardID to AppContext.setScore when run.
 */
class GameEngine$16 implements Runnable {
	final GameEngine engine;
	final int score;
	final String boardID;

	GameEngine$16(GameEngine engine2, int score2, String s) {
		engine = engine2;
		score = score2;
		boardID = s;
	}

	public void run() {

		AppContext.getInstance().setScore(score, boardID);
	}
}
