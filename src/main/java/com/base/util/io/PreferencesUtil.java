package com.base.util.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own key/value store, kept across runs.
 */
public class PreferencesUtil {
    private static final String NAME = "branelin_sdk";

    private static SharedPreferences prefs(Context context) {
        // One private file shared by every key of the SDK.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or null when there is none.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk later, so a getString right after
        // already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void removeKey(Context context, String key) {
        // Removing a key that is not stored changes nothing.
        prefs(context).edit().remove(key).apply();
    }

    /**
     * @return the stored value, or 0 when there is none.
     */
    public static long getLong(Context context, String key) {
        // A stored 0 cannot be told apart from no value.
        return prefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
