package com.jalvedex.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.jalvedex.game.CanvasActivity;

/**
 * Routes activity results of the web screens and starts the game screen.
 */
public final class ActivityResultDispatcher {
	private ActivityResultDispatcher() {
	}

	/**
	 * The web screens start no activity for a result, so there is nothing to route.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Starts CanvasActivity with the game cache's script ("script") and game.config's orientation
	 * ("orientation", given as the ActivityInfo value CanvasActivity sets).
	 */
	public static void startGameActivity(Context context) {
		try {
			Intent intent = new Intent(context, CanvasActivity.class);
			intent.putExtra("script", AppContext.getInstance().getGameCache().getScriptData());
			intent.putExtra("orientation", SDKConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			FileUtils.Logger.w(e, "Failed to start the game");
		}
	}
}
