/*
 * Compares each new reading from SystemUtils.getNetworkType with the cached netState and calls the
 * listeners only on a change, so repeated broadcasts for the same network are silent.
 */
package com.zenlavik.skycam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavik.skycam.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered by App for connectivity changes. It keeps the current network type (3 Wi-Fi, 4 mobile,
 * anything else none) and tells the registered screens when it changes.
 */
public class StateChangeReceiver extends BroadcastReceiver {

    public interface NetChangeListener {
        void onNetChanged(int netState);
    }

    /**
     * Starts at -1, which getNetworkType never returns, so the first broadcast always notifies.
     */
    public static int netState = -1;
    private static final List<NetChangeListener> listeners = new ArrayList<>();

    public static void regNetChangeListener(NetChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unRegNetChangeListener(NetChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = SystemUtils.getNetworkType();
        if (type == netState) {
            return;
        }
        netState = type;
        // Iterates a copy so a listener may register or unregister listeners from inside
        // onNetChanged.
        for (NetChangeListener listener : new ArrayList<>(listeners)) {
            listener.onNetChanged(type);
        }
    }
}
