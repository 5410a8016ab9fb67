/*
 * Holds a single, eagerly created ZongManager that all callers share through getInstance.
 */
package com.jalvedex.chat;

import android.app.Activity;

public final class ZongManager {
	private static ZongManager instance = new ZongManager();

	public static ZongManager getInstance() {
		return instance;
	}

	public final void startZong(GameHost gameHost, Activity activity, String msisdn) {

	}
}
