/*
 * Resets static state by reflection so the next Robolectric test meets a fresh start. The default
 * EventBus and DatabaseManager instances are set to null, and ButterKnife's shared click flag is
 * set back to true. Tests call forget from their @After methods; AppTest also calls it just before
 * running App.onCreate a second time.
 */
package com.zenlavik.skycam;

import com.zenlavik.skycam.greendao.DatabaseManager;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Robolectric starts App anew for each test, in one process: what a real start finds empty is
 * emptied here after each test. App installs the default EventBus, which may be done once in a
 * process, and DatabaseManager keeps a session on the previous test's database file. ButterKnife
 * takes no tap until its posted re-enable runs, which a test that ends after a tap throws away.
 */
public final class AppStart {

    public static void forget() throws Exception {
        clear(EventBus.class, "defaultInstance");
        clear(DatabaseManager.class, "instance");
        // The ButterKnife flag is a private static field, so it is opened with setAccessible and
        // written directly.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /**
     * Passing null as the target works only because these fields are static. A renamed field fails
     * here with NoSuchFieldException instead of going unnoticed.
     */
    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
