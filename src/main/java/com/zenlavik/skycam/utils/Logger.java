/*
 * Both overloads end in one branch on the error flag; a null message is logged as the text null.
 */
package com.zenlavik.skycam.utils;

import android.util.Log;

/**
 * Writes to the Android log; an error line goes out at error level, every other line at debug level.
 */
public class Logger {

    public static void log(String tag, String msg) {
        log(tag, msg, false);
    }

    public static void log(String tag, String msg, boolean error) {
        if (error) {
            Log.e(tag, String.valueOf(msg));
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
