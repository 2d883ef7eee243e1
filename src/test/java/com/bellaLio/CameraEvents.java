/*
 * Records every CameraState posted on the default EventBus and lets a test wait for a particular
 * one. next(type) takes out the first recorded event of that type, polling through await. Between
 * checks, await runs Robolectric's main looper, so main-thread subscribers and posted work keep
 * moving while the test waits. register must be called before the events are posted, and
 * unregister when the test ends.
 */
package com.bellaLio;

import static org.junit.Assert.fail;

import com.zenlavik.skycam.event.CameraState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowLooper;

/**
 * Collects the CameraState events DoorBell posts, on whatever thread it posts them.
 */
public class CameraEvents {
    /**
     * A copy-on-write list lets the subscriber add events from any posting thread while next
     * iterates over a snapshot, with no ConcurrentModificationException.
     */
    private final List<CameraState> events = new CopyOnWriteArrayList<>();

    public CameraEvents register() {
        EventBus.getDefault().register(this);
        return this;
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCameraState(CameraState state) {
        events.add(state);
    }

    /**
     * Waits for the first event of a type, running the main looper meanwhile for the screens'
     * subscribers.
     */
    public CameraState next(int type) {
        CameraState[] found = new CameraState[1];
        await(() -> {
            for (CameraState state : events) {
                // Removing the match hands each event out once. A second next(type) then waits for
                // a newer event of that type instead of returning this one again.
                if (state.getType() == type && events.remove(state)) {
                    found[0] = state;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static void await(BooleanSupplier done) {
        // 500 rounds with 10 ms sleeps give roughly five seconds of real time, plus looper time,
        // before the test fails with "timed out".
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
