package com.jalvedex.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;

/**
 * Looks up the app's resources by name. Lookups without a Context use the application context.
 */
public final class ResourceHelper {

	private static final HashMap<String, Integer> myIds = new HashMap<String, Integer>();

	private ResourceHelper() {
	}

	private static Context context() {
		return AppContext.getInstance().getApplicationContext();
	}

	private static int identifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Returns null when there is no drawable of that name.
	 */
	public static Drawable drawable(String name) {
		Context context = context();
		int resId = identifier(context, name, "drawable");
		return resId != 0 ? context.getResources().getDrawable(resId, context.getTheme()) : null;
	}

	/**
	 * Returns 0 when there is no id of that name.
	 */
	public static int id(String name) {
		return identifier(context(), name, "id");
	}

	/**
	 * Inflates the named layout with no parent; null when there is no layout of that name.
	 */
	public static View layout(Context context, String name) {
		int resId = identifier(context, name, "layout");
		return resId != 0 ? LayoutInflater.from(context).inflate(resId, null) : null;
	}

	/**
	 * A view id for a name made in code: the same name always gives the same id. With create
	 * false an unknown name gives 0.
	 */
	public static int myId(String name, boolean create) {
		synchronized (myIds) {
			Integer resId = myIds.get(name);
			if (resId == null) {
				if (!create) {
					return 0;
				}
				resId = Integer.valueOf(View.generateViewId());
				myIds.put(name, resId);
			}
			return resId.intValue();
		}
	}

	/**
	 * Returns null when there is no string of that name.
	 */
	public static String string(String name) {
		Context context = context();
		int resId = identifier(context, name, "string");
		return resId != 0 ? context.getString(resId) : null;
	}
}
