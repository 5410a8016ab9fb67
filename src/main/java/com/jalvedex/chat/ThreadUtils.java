package com.jalvedex.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import java.io.InputStream;

/**
 * Main-thread, view and display helpers.
 */
public final class ThreadUtils {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private ThreadUtils() {
	}

	/**
	 * Decodes the image the handle points at. Returns null when it cannot be opened or decoded.
	 */
	public static Bitmap bitmapFromFD(ResourceHandle rh) {
		if (rh == null) {
			return null;
		}
		InputStream in = rh.openInput();
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			FileUtils.close(in);
		}
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Runs r on the main thread after delay ms.
	 */
	public static void postDelayed(Runnable r, long delay) {
		handler.postDelayed(r, delay);
	}

	/**
	 * Detaches view from its parent ViewGroup; null or a detached view is ignored.
	 */
	public static void removeFromSuperView(View view) {
		if (view != null) {
			ViewParent parent = view.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
			}
		}
	}

	/**
	 * Converts dp to pixels with the display density, rounded.
	 */
	public static int rp(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Runs r on the main thread: at once when called there, otherwise posted.
	 */
	public static void runInHandlerThread(Runnable r) {
		if (isMainThread()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	/**
	 * Shows text on the main thread; longDuration picks Toast.LENGTH_LONG.
	 */
	public static void toast(final Context context, final String text, final boolean longDuration) {
		runInHandlerThread(new Runnable() {
			public void run() {
				Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Toast with the application context.
	 */
	public static void toast(String text, boolean longDuration) {
		toast(AppContext.getInstance().getApplicationContext(), text, longDuration);
	}
}
