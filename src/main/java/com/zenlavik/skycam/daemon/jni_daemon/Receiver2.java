/*
 * Ignores every broadcast it receives. App names it in the process2 daemon configuration.
 */
package com.zenlavik.skycam.daemon.jni_daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
