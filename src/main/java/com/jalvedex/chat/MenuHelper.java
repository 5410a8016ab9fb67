package com.jalvedex.chat;

import android.view.Menu;

import com.jalvedex.social.PPYSocial;

/**
 * Fills the options menu of the web screens. Each item's id is the PPYSocial UI code of the screen
 * it opens (AppContext.onMenuItemSelected).
 */
public final class MenuHelper {
	private MenuHelper() {
	}

	public static void createOptionsMenu(Menu menu) {
		menu.add(0, PPYSocial.UI_HOME, 0, StringResources.getString("menu.home"));
		menu.add(0, PPYSocial.UI_FRIENDS, 1, StringResources.getString("menu.friends"));
		menu.add(0, PPYSocial.UI_LEADERBOARD, 2, StringResources.getString("menu.leaderboard"));
		menu.add(0, PPYSocial.UI_ACHIEVEMENT, 3, StringResources.getString("menu.achievement"));
	}
}
