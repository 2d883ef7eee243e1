/*
 * Holds one eagerly created instance whose init passes the given context straight on to
 * AppContext. It keeps no state of its own, so a repeated call only repeats that hand-off.
 */
package com.zenlavik.skycam.common;

import android.content.Context;

import com.zenlavik.skycam.utils.AppContext;

/**
 * First step of App.onCreate in every process: hands the application context to the helpers.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        AppContext.init(context);
    }
}
