package com.jalvedex.game;

import android.content.DialogInterface;

import java.util.Vector;

class GameEngine$9 implements DialogInterface.OnClickListener {
	final GameEngine engine;
	final ObjNative cb;
	final Vector alerts;
	final int j;
	final int i;

	GameEngine$9(GameEngine gameengine, ObjNative cb2, Vector vector, int j2,
			int i2) {
		engine = gameengine;
		cb = cb2;
		alerts = vector;
		j = j2;
		i = i2;
	}

	/**
	 * Passes element 0 of the alert data, the button number j and the label at index i to the
	 * script. A null callback does nothing.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (cb != null) {
			engine.callfunc(cb, new Object[]{alerts.get(0), j,
					alerts.get(i)});
		}
	}
}
