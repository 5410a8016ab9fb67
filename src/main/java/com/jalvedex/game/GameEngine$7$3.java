package com.jalvedex.game;

import android.content.DialogInterface;

class GameEngine$7$3 implements DialogInterface.OnClickListener {
	final GameEngine$7 runnable;
	final int index;

	GameEngine$7$3(GameEngine$7 runnable2, int i) {
		runnable = runnable2;
		index = i;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
