package com.jalvedex.game;

import android.os.Vibrator;

/**
 * Runs vibrate off the caller's thread for duration milliseconds.
 */
class GameEngine$13 extends Thread {
	final GameEngine engine;
	final Vibrator vibrator;
	final int duration;

	GameEngine$13(GameEngine gameengine, Vibrator vibrator1, int l) {
		engine = gameengine;
		vibrator = vibrator1;
		duration = l;
	}

	public void run() {
		vibrator.vibrate(duration);
	}
}
