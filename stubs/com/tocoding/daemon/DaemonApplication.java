/*
 * Stand-in for the native two-process keep-alive daemon's Application base (not available: a native
 * library). It keeps the configurations the app hands it and calls attachBaseContextByDaemon; no
 * native daemon is started, so the daemon processes run only when their services are started.
 */
package com.tocoding.daemon;

import android.app.Application;
import android.content.Context;

public abstract class DaemonApplication extends Application {

    public DaemonConfigurations mConfigurations;

    protected abstract DaemonConfigurations getDaemonConfigurations();

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mConfigurations = getDaemonConfigurations();
        attachBaseContextByDaemon(base);
    }

    public void attachBaseContextByDaemon(Context base) {
    }
}
