/*
 * Every call looks up the default SharedPreferences afresh through AppContext, so init must have
 * run; writes use apply, which updates memory at once and saves in the background.
 */
package com.zenlavik.skycam.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences. A missing string reads as ""; a missing flag reads as true, as
 * every flag here is a reminder or a tip that is on until it is turned off.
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

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, true);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Keeps a camera's scanned QR text under its DID, where the live view reads its share code.
     */
    public static void saveQrCode(String did, String qrText) {
        // The DID itself is the key, in the same key space as the named flags and lists.
        putString(did, qrText);
    }

    public static void removeDevice(String did) {
        // Removes only the QR text stored under the DID and leaves the push DID lists untouched.
        prefs().edit().remove(did).apply();
    }
}
