/*
 * ORs MODE_MULTI_PROCESS into whatever mode the caller passes, so MODE_PRIVATE becomes private
 * plus multi-process.
 */
package com.zenlavik.skycam.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences that the app's processes share: each call reloads the file, so a flag that one
 * process writes is what another reads next.
 */
public class MultiprocessShared {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode | Context.MODE_MULTI_PROCESS);
    }
}
