/*
 * Reads and writes strings, ints, longs and booleans in one private SharedPreferences file. Every
 * setter goes through save, so the static isAsync switch decides for all callers how writes are
 * stored. Getters without a default give an empty string or 0 when the key is missing.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The IM SDK's preferences ("ywPrefsTools"); with isAsync the writes are applied in the
 * background, otherwise committed before returning.
 */
public class PrefsTools {
	/**
	 * apply returns before the disk write is done, while commit blocks the calling thread until
	 * the write finishes. A change takes effect for the writes made after it.
	 */
	public static boolean isAsync = false;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("ywPrefsTools", Context.MODE_PRIVATE);
	}

	/**
	 * Each setter builds its own editor holding one change, so every value is stored by its own
	 * apply or commit.
	 */
	private static void save(SharedPreferences.Editor editor) {
		if (isAsync) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	public static String getStringPrefs(Context context, String key) {
		return getStringPrefs(context, key, "");
	}

	public static String getStringPrefs(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void setStringPrefs(Context context, String key, String value) {
		save(prefs(context).edit().putString(key, value));
	}

	public static void setBooleanPrefs(Context context, String key, boolean value) {
		save(prefs(context).edit().putBoolean(key, value));
	}

	public static int getIntPrefs(Context context, String key) {
		return getIntPrefs(context, key, 0);
	}

	public static int getIntPrefs(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static void setIntPrefs(Context context, String key, int value) {
		save(prefs(context).edit().putInt(key, value));
	}

	public static long getLongPrefs(Context context, String key) {
		// A missing key reads as 0.
		return prefs(context).getLong(key, 0);
	}

	public static void setLongPrefs(Context context, String key, long value) {
		save(prefs(context).edit().putLong(key, value));
	}
}
