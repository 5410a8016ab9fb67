package com.jalvedex.game;

import android.content.DialogInterface;

class GameEngine$7$2 implements DialogInterface.OnClickListener {
	final GameEngine$7 runnable;
	final int index;

	GameEngine$7$2(GameEngine$7 runnable2, int i) {
		runnable = runnable2;
		index = i;
	}

	/**
	 * Tells the script's alert_clicked the alert's element 0 and the button number, index - 3.
	 */
	public void onClick(DialogInterface dialog, int which) {
		runnable.engine.call("alert_clicked", new Object[]{runnable.alertdata.get(0), index - 3});
	}
}
