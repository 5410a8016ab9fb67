package com.jalvedex.chat;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;

/**
 * String, number and list helpers that do not throw on odd input.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Adds a weak reference to item unless item is already in the list.
	 */
	public static <T> void add(List<WeakReference<T>> list, T item) {
		for (WeakReference<T> ref : list) {
			if (ref.get() == item) {
				return;
			}
		}
		list.add(new WeakReference<T>(item));
	}

	/**
	 * Drops the references whose referent was collected.
	 */
	public static <T> void clearReferences(List<WeakReference<T>> list) {
		Iterator<WeakReference<T>> it = list.iterator();
		while (it.hasNext()) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
	}

	/**
	 * String.format that never throws: a null format gives null, and a bad format gives the format
	 * itself.
	 */
	public static String format(String format, Object... args) {
		if (format == null) {
			return null;
		}
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			return format;
		}
	}

	/**
	 * Returns -1 when value is not in array or array is null.
	 */
	public static int indexOf(int[] array, int value) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] == value) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int intValue(Object o) {
		return intValue(o, 0);
	}

	/**
	 * Numbers are truncated, text (String or UTF-8 bytes) is parsed; anything else, or text that
	 * is not a number, gives def.
	 */
	public static int intValue(Object o, int def) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue() ? 1 : 0;
		}
		if (o instanceof CharSequence || o instanceof byte[]) {
			try {
				return Integer.parseInt(utf8_decode(o).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	public static String nonNullString(String s, String def) {
		return s != null ? s : def;
	}

	/**
	 * Null stays null, bytes are decoded as UTF-8, anything else gives its toString().
	 */
	public static String objectToString(Object o) {
		return utf8_decode(o);
	}

	/**
	 * Removes item and every collected reference.
	 */
	public static <T> void remove(List<WeakReference<T>> list, T item) {
		Iterator<WeakReference<T>> it = list.iterator();
		while (it.hasNext()) {
			T t = it.next().get();
			if (t == null || t == item) {
				it.remove();
			}
		}
	}

	/**
	 * Returns null when list is null or index is out of range.
	 */
	public static Object sget(List list, int index) {
		if (list == null || index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	public static int sgetInt(List list, int index) {
		return sgetInt(list, index, 0);
	}

	public static int sgetInt(List list, int index, int def) {
		return intValue(sget(list, index), def);
	}

	/**
	 * Sleeps; an interrupt ends the sleep early and keeps the thread's interrupt flag.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static byte[] utf8Bytes(String s) {
		return s != null ? s.getBytes(StandardCharsets.UTF_8) : null;
	}

	/**
	 * Returns def when data is null.
	 */
	public static String utf8String(byte[] data, String def) {
		return data != null ? new String(data, StandardCharsets.UTF_8) : def;
	}

	/**
	 * Takes UTF-8 bytes or text; null stays null, anything else gives its toString().
	 */
	public static String utf8_decode(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof byte[]) {
			return new String((byte[]) o, StandardCharsets.UTF_8);
		}
		return o.toString();
	}

	public static byte[] utf8_encode(String s) {
		return utf8Bytes(s);
	}
}
