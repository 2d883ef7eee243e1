/*
 * Keeps at most one delayed finish call pending on the main looper; resume and activity restart
 * it, pause and shutdown cancel it.
 */
package com.zenlavik.skycam.mian.scan.zxing.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner when it has been left idle for five minutes: the time runs from the last
 * resume or scan, and stops while the scanner is paused.
 */
public final class ActivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public ActivityTimer(Activity activity) {
        // Stored once so removeCallbacks matches the very Runnable that postDelayed queued; a new
        // activity::finish would be a different object and would not be removed.
        finisher = activity::finish;
    }

    public void onActivity() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void onResume() {
        onActivity();
    }

    public void onPause() {
        handler.removeCallbacks(finisher);
    }

    public void shutdown() {
        onPause();
    }
}
