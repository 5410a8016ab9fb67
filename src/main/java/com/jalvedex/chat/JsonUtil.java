package com.jalvedex.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL and JSON helpers that return null instead of throwing.
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	/**
	 * Returns null for a null or malformed URL.
	 */
	public static URL createURL(String url) {
		return createURL(url, null);
	}

	/**
	 * Resolves url against base (which may be null for an absolute url). Returns null for a null
	 * or malformed URL.
	 */
	public static URL createURL(String url, URL base) {
		if (url == null) {
			return null;
		}
		try {
			return new URL(base, url);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * Returns null when obj is null or has no non-null value for key.
	 */
	public static String getJsonString(JSONObject obj, String key) {
		if (obj == null || obj.isNull(key)) {
			return null;
		}
		return obj.optString(key, null);
	}

	/**
	 * Parses a JSON array into its elements, and any other JSON value into a one-element array;
	 * JSON null becomes null. Returns null when text is not JSON.
	 */
	public static Object[] parseJsonAsArray(String text) {
		if (text == null) {
			return null;
		}
		try {
			Object value = new JSONTokener(text).nextValue();
			JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
			Object[] result = new Object[array.length()];
			for (int i = 0; i < result.length; i++) {
				Object o = array.get(i);
				result[i] = o == JSONObject.NULL ? null : o;
			}
			return result;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns null when text is not a JSON object.
	 */
	public static JSONObject parseJsonObject(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The URL a web window loads for url; page URLs are used as they are.
	 */
	public static URL rewriteURL(URL url) {
		return url;
	}
}
