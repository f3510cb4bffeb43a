/*
 * Reads and writes single values in one private preferences file whose name comes from the string
 * resource sharedpreference_name. Keys are given either as string resource ids resolved through
 * the context's resources or as literal strings. Both kinds address the same entries, so a value
 * stored under a resource id can be read back with that resource's text. Each write commits at
 * once. Reads return 0, "" or false for a missing key, except getBoolean2, which takes the
 * caller's default.
 */
package com.ixtelin.online.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtelin.online.R;

public class PrefsHelper {

    /**
     * Resolves the file name from a resource id on every call; the same name always opens the same
     * stored data.
     */
    public static SharedPreferences getPrefs(Context context, int prefsId) {
        return context.getSharedPreferences(context.getResources().getString(prefsId), Context.MODE_PRIVATE);
    }

    public static int getIntResource(Context context, int keyId) {
        // A missing key reads as 0, and a key holding another type makes SharedPreferences throw
        // ClassCastException.
        return getPrefs(context, R.string.sharedpreference_name).getInt(context.getResources().getString(keyId), 0);
    }

    public static int getInt3(Context context, String nameKey) {
        return getPrefs(context, R.string.sharedpreference_name).getInt(nameKey, 0);
    }

    public static void putIntResource(Context context, int keyId, int value) {
        String key = context.getResources().getString(keyId);
        SharedPreferences.Editor prefs = getPrefs(context, R.string.sharedpreference_name).edit();
        prefs.putInt(key, value);
        // commit writes synchronously before returning, and its result is ignored.
        prefs.commit();
    }

    public static void putInt(Context context, String nameKey, int value) {
        SharedPreferences.Editor prefs = getPrefs(context, R.string.sharedpreference_name).edit();
        // Uses the same file and keys as putIntResource when nameKey equals the resource's text.
        prefs.putInt(nameKey, value);
        prefs.commit();
    }

    public static String getStringResource(Context context, int keyId) {
        // A missing key reads as the empty string, not null.
        return getPrefs(context, R.string.sharedpreference_name).getString(context.getResources().getString(keyId), "");
    }

    public static String getString3(Context context, String nameKey) {
        return getPrefs(context, R.string.sharedpreference_name).getString(nameKey, "");
    }

    public static String getStringValue(Context context, String key) {
        // Performs the same read as getString3.
        return getPrefs(context, R.string.sharedpreference_name).getString(key, "");
    }

    public static void putStringResource(Context context, int keyId, String value) {
        String key = context.getResources().getString(keyId);
        SharedPreferences.Editor prefs = getPrefs(context, R.string.sharedpreference_name).edit();
        prefs.putString(key, value);
        prefs.commit();
    }

    public static void putString(Context context, String nameKey, String value) {
        SharedPreferences.Editor prefs = getPrefs(context, R.string.sharedpreference_name).edit();
        prefs.putString(nameKey, value);
        prefs.commit();
    }

    public static void putStringValue(Context context, String key, String value) {
        SharedPreferences.Editor prefs = getPrefs(context, R.string.sharedpreference_name).edit();
        // Writes exactly as putString does.
        prefs.putString(key, value);
        prefs.commit();
    }

    public static boolean getBooleanResource(Context context, int keyId) {
        // A missing key reads as false.
        return getPrefs(context, R.string.sharedpreference_name).getBoolean(context.getResources().getString(keyId), false);
    }

    public static boolean getBoolean2(Context context, String nameKey, boolean defaultValue) {
        // The only getter here whose default the caller chooses.
        return getPrefs(context, R.string.sharedpreference_name).getBoolean(nameKey, defaultValue);
    }

    public static void putBooleanResource(Context context, int keyId, boolean value) {
        String key = context.getResources().getString(keyId);
        SharedPreferences.Editor prefs = getPrefs(context, R.string.sharedpreference_name).edit();
        prefs.putBoolean(key, value);
        prefs.commit();
    }

    public static void putBoolean(Context context, String nameKey, boolean value) {
        SharedPreferences.Editor prefs = getPrefs(context, R.string.sharedpreference_name).edit();
        prefs.putBoolean(nameKey, value);
        prefs.commit();
    }

    public static float getFloatResource(Context context, int keyId) {
        // A missing float key reads as 0.
        return getPrefs(context, R.string.sharedpreference_name).getFloat(context.getResources().getString(keyId), 0);
    }

    public static void putFloatResource(Context context, int keyId, float value) {
        String key = context.getResources().getString(keyId);
        SharedPreferences.Editor prefs = getPrefs(context, R.string.sharedpreference_name).edit();
        prefs.putFloat(key, value);
        prefs.commit();
    }

    public static long getLongResource(Context context, int keyId) {
        // A missing long key reads as 0.
        return getPrefs(context, R.string.sharedpreference_name).getLong(context.getResources().getString(keyId), 0);
    }

    public static void putLongResource(Context context, int keyId, long value) {
        String key = context.getResources().getString(keyId);
        SharedPreferences.Editor prefs = getPrefs(context, R.string.sharedpreference_name).edit();
        prefs.putLong(key, value);
        prefs.commit();
    }

    public static long getLong3(Context context, String key) {
        // Literal-key form of getLongResource, with the same 0 default.
        return getPrefs(context, R.string.sharedpreference_name).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor prefs = getPrefs(context, R.string.sharedpreference_name).edit();
        prefs.putLong(key, value);
        prefs.commit();
    }
}
