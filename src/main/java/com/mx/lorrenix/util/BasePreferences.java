package com.mx.lorrenix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the SharedPreferences that init opened, for the settings kept in {@link Set}.
 */
public class BasePreferences {

    private static SharedPreferences preferences;

    public static void init(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    protected static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
