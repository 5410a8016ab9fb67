package com.jalvedex.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Routes activity results of the web screens and starts the game screen.
 */
public final class ActivityResultDispatcher {
	private ActivityResultDispatcher() {
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public static void startGameActivity(Context context) {
	}
}
