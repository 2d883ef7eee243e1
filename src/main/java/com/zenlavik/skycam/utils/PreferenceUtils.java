package com.zenlavik.skycam.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences. A missing string reads as "", a missing flag as false.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
