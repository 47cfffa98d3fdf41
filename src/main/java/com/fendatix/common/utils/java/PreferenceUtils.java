/*
 * Reads and writes the default SharedPreferences for the given context; getObject and putObject go
 * through getString and putString with Gson, so an object is kept as one JSON string under its
 * key.
 */
package com.fendatix.common.utils.java;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Values in the app's default SharedPreferences; objects are stored as JSON.
 */
public class PreferenceUtils {

    /**
     * @return the value, or null when the key is absent
     */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getString already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * @return the stored object, or null when the key is absent
     */
    public static <T> T getObject(Context context, String key, Class<T> type) {
        String json = getString(context, key);
        // Gson throws when the stored text is not valid JSON for the type; a new Gson per call
        // keeps no shared state.
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void putObject(Context context, String key, Object value) {
        // A null value is written as the JSON text null, which getObject reads back as null.
        putString(context, key, new Gson().toJson(value));
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
