package com.jalvedex.chat;

import android.view.Menu;

/**
 * Fills the options menu of the web screens.
 */
public final class MenuHelper {
	private MenuHelper() {
	}

	public static void createOptionsMenu(Menu menu) {
	}
}
