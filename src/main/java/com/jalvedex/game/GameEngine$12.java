package com.jalvedex.game;

import android.content.DialogInterface;

import java.util.Vector;

class GameEngine$12 implements DialogInterface.OnDismissListener {
	final GameEngine engine;
	final Vector alerts;

	GameEngine$12(GameEngine gameengine, Vector vector) {
		engine = gameengine;
		alerts = vector;
	}

	/**
	 * Reads callbacks at indices 4, 6, and so on. Dismissing drops them from dialog_callbacks.
	 */
	public void onDismiss(DialogInterface dialog) {
		for (int k = 3; k < alerts.size(); k += 2) {
			ObjNative cb = (ObjNative) alerts.get(k + 1);
			if (cb != null)
				engine.dialog_callbacks.remove(cb);
		}

	}
}
