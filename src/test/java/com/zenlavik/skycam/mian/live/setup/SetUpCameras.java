/*
 * Test helper that logs DoorBell phones into a camera, shares access with guests and sets up the
 * static state the live view hands its sub-screens. Every reply is read from the one events queue
 * registered at construction, so calls must follow the camera's order: login before guest, and
 * liveView before the screen is built. close must run after each test to destroy every phone,
 * unregister events, and clear App.doorBell and ActivityStack slots 5 to 8.
 */
package com.zenlavik.skycam.mian.live.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bellaLio.CameraEvents;
import com.bellaLio.DoorBell;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.common.App;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.utils.ActivityStack;
import com.zenlavik.skycam.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Phones on the camera stand-in, and the settings and share screens started as the live view
 * starts them: App.doorBell is the live view's logged-in DoorBell, the intent carries the saved
 * device.
 */
public class SetUpCameras {
    public final CameraEvents events = new CameraEvents().register();
    /**
     * Holds every phone that login creates, guests included, so close can destroy them all.
     */
    private final List<DoorBell> bells = new ArrayList<>();

    /** A phone that connects and logs in with its UUID; the camera's first user is its owner. */
    public DoorBell login(String did, String uuid, int expected) {
        DoorBell bell = new DoorBell();
        bells.add(bell);
        bell.setDid(did);
        bell.connect();
        // Asserting the connect reply here stops a failed connection before loggin is sent;
        // expected lets a caller check for an owner (LOGIN_SUCC) or for a phone not yet verified.
        assertEquals(DoorBell.CONNECT_SUCC, events.next(1).getStreamType());
        bell.loggin(uuid, "12:00:00");
        assertEquals(expected, events.next(2).getStreamType());
        return bell;
    }

    /** A second phone that the owner shares the camera with, logged in with the share code. */
    public DoorBell guest(DoorBell owner, String did, String uuid) {
        owner.getAuthCode("guest");
        // The owner's code arrives in the event's nickname field; the guest must be logged in,
        // still unverified, before doAuth can use it.
        String code = events.next(5).getNickname();
        DoorBell bell = login(did, uuid, DoorBell.LOGIN_USER_NO_VERIFY);
        bell.doAuth("guest", code, uuid);
        assertEquals(DoorBell.CODE_VERIFY_SUCC, events.next(4).getStreamType());
        return bell;
    }

    /** The live view's hand-over: the saved device's row, and App.doorBell logged in as uuid. */
    public Intent liveView(DoorBell bell, String did, String uuid) {
        PreferenceUtils.putString("UUID", uuid);
        Device device = DatabaseManager.getInstance().findDevice(did);
        // An existing row for did is reused unchanged, so only a new row gets the nickname Door.
        if (device == null) {
            device = new Device();
            device.devCode = did;
            device.devNickName = "Door";
            DatabaseManager.getInstance().saveDevice(device);
        }
        App.doorBell = bell;
        return new Intent().putExtra("DEVICE", device);
    }

    /** The screen that parent started last, started with its intent. */
    public static <T extends Activity> T next(Activity parent, Class<T> type) {
        Intent started = shadowOf(parent).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().visible().get();
    }

    /** Hands a finished sub-screen's result to the screen that started it. */
    public static void back(Activity parent, Activity child) {
        // receiveResult matches child.getIntent() against what parent started, so this works for a
        // child opened with next.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** What the camera holds for a setting key, asked through the DoorBell. */
    public String setting(DoorBell bell, int key) {
        bell.getStatuByKey(key, 0);
        // The value comes back in the event's URL field.
        return events.next(14).getUrl();
    }

    public void close() {
        for (DoorBell bell : bells) {
            bell.destroy();
        }
        events.unregister();
        App.doorBell = null;
        for (int slot = 5; slot <= 8; slot++) {
            ActivityStack.getInstance().unregisterActivity(slot);
        }
    }
}
