/*
 * Keeps every value in one private SharedPreferences file. Objects are turned into a string by
 * Util.json and read back by Util.convert with Gson.
 */
package com.renrira.ssms.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values: strings, and objects kept as JSON.
 */
public class PreferencesUtil {
    private static final String PREFERENCES = "ssms_preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void writeString(Context context, String key, String value) {
        // apply() changes the in-memory values at once and writes them to disk in the background.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String readString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void writeObject(Context context, String key, Object value) {
        // A null value stores null, which SharedPreferences treats as removing the key, so a later
        // readObject returns its default.
        writeString(context, key, value == null ? null : Util.json(value));
    }

    public static <T> T readObject(Class<T> type, Context context, String key, T defaultValue) {
        String json = readString(context, key, null);
        return json == null ? defaultValue : Util.convert(json, type);
    }
}
