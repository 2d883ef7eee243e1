package com.zenlavik.skycam.utils;

import android.content.Context;

/**
 * Holds the application context that AppInitializer hands over at start, for code that has no
 * context of its own.
 */
public class AppContext {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
