/*
 * One synchronized SparseArray keyed by slot number; registering a slot again replaces the earlier
 * screen, and an empty slot reads as null.
 */
package com.zenlavik.skycam.utils;

import android.app.Activity;
import android.util.SparseArray;

/**
 * The live screens by slot (0 main, 1 live view, 2 ring screen, 5 to 8 the device setup screens),
 * so that one screen can reach another.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    /**
     * Holds each screen strongly until its slot is unregistered.
     */
    private final SparseArray<Activity> activities = new SparseArray<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void registerActivity(int slot, Activity activity) {
        activities.put(slot, activity);
    }

    public synchronized void unregisterActivity(int slot) {
        activities.remove(slot);
    }

    public synchronized Activity getActivity(int slot) {
        return activities.get(slot);
    }
}
