/*
 * Keeps one process-wide table of localized strings loaded from the messages file for a locale;
 * for example, locale en reads /assets/messages.en.
 */
package com.jalvedex.chat;

import java.util.HashMap;

/**
 * String resources, which are loaded from /assets/messages.&lt;locale&gt;
 *
 */
public class StringResources {
	private final static HashMap<String, String> strings = new HashMap<String, String>(300);
	
	public static String getString(String key) {
		String msg = strings.get(key);
		if (msg == null) {
			FileUtils.Logger.w("Can't find string resource with key: " + key);
			// A missing key is logged and returned as its own text, so callers never get null.
			return key;
		}
		return msg;
	}
	
	public static void load(String locale) {
		strings.clear();
		String name = "messages." + locale;
		try {
			FileUtils.mapFromStream(StringResources.class.getResourceAsStream("/assets/" + name), strings);
		} catch (Exception e) {
			FileUtils.Logger.w("Faied to load string resources: " + e);
		}		
	}
}
