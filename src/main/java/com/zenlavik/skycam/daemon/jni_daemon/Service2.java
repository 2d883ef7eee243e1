/*
 * Declares no work of its own: onBind returns null, so a bindService call gets no binder, and the
 * service runs only by being started.
 */
package com.zenlavik.skycam.daemon.jni_daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Partner of Service1 in the second daemon process; it only keeps that process alive.
 */
public class Service2 extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
