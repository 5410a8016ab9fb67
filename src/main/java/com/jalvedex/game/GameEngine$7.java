package com.jalvedex.game;

import android.content.DialogInterface;

import com.jalvedex.chat.CustomDialog;
import com.jalvedex.chat.ResourceHelper;
import com.jalvedex.chat.StringUtils;

import java.util.Vector;

class GameEngine$7 implements Runnable {
	final GameEngine engine;
	final Vector alertdata;

	GameEngine$7(GameEngine engine2, Vector vector) {
		engine = engine2;
		alertdata = vector;
	}

	/**
	 * Alert data layout: index 1 is the message, 2 the icon, and 3 to 5 up to three button labels.
	 * Text is UTF-8 decoded.
	 */
	public void run() {
		CustomDialog.Builder ad = new CustomDialog.Builder(engine.context)
				.setTitle(ResourceHelper.string("note"))
				.setIcon(StringUtils.intValue(alertdata.get(2)))
				.setMessage(StringUtils.utf8_decode(alertdata.get(1)));
		CustomDialog dialog = ad.create();
		// The cap of 6 limits buttons to positive, negative and neutral. E.g. size 5 gives only
		// positive and negative.
		for (int i = 3; i < Math.min(alertdata.size(), 6); i++) {
			if (i == 3)
				dialog.setButton(DialogInterface.BUTTON_POSITIVE,
						StringUtils.utf8_decode(alertdata.get(i)),
						new GameEngine$7$1(this, i));
			else if (i == 4)
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						StringUtils.utf8_decode(alertdata.get(i)),
						new GameEngine$7$2(this, i));
			else if (i == 5)
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
						StringUtils.utf8_decode(alertdata.get(i)),
						new GameEngine$7$3(this, i));
		}
		dialog.show();
	}
}
