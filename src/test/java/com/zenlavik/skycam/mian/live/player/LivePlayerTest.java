/*
 * Checks how LivePlayer connects to a camera and logs in. A CameraEvents recorder, registered
 * before each test, hands back camera events through next. connect saves a Device row first, so
 * the status the camera returns can be written into it. Teardown stops playback before
 * unregistering the recorder, then resets AppStart.
 */
package com.zenlavik.skycam.mian.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.bellaLio.CameraEvents;
import com.bellaLio.DoorBell;
import com.zenlavik.skycam.bean.DevStatus;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.utils.PreferenceUtils;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    private CameraEvents events;
    private LivePlayer player;

    @Before
    public void setUp() throws Exception {
        events = new CameraEvents().register();
        player = new LivePlayer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        player.stopPlayback(true);
        events.unregister();
        AppStart.forget();
    }

    /**
     * The row is saved before connecting because the test later reads the status back from it by
     * did.
     */
    private void connect(String did) {
        Device device = new Device();
        device.devCode = did;
        DatabaseManager.getInstance().saveDevice(device);
        player.connect(device);
    }

    @Test
    public void logsInWithThePhonesUuidAndSavesTheStatus() {
        String did = "LPT-000001-LOG";
        // Set before connect, so the login uses this value.
        PreferenceUtils.putString("UUID", "phone-uuid");
        connect(did);
        assertEquals(DoorBell.CONNECT_SUCC, events.next(1).getStreamType());
        DevStatus status = events.next(2).getDevStatus();
        // The row is written some time after the status event, so this polls until the version
        // matches before the other fields are compared.
        CameraEvents.await(() -> status.sw_ver.equals(DatabaseManager.getInstance().findDevice(did).softwareVersion));
        Device saved = DatabaseManager.getInstance().findDevice(did);
        assertEquals(status.mac, saved.macAddress);
        assertEquals(status.ring_vol, saved.ringVolume);
        assertEquals(status.scene, saved.scene);
        // The camera took the phone's UUID as its first user.
        player.getDoorBell().getAuthUsers();
        // Reads the event that answers getAuthUsers and looks for the UUID as a quoted JSON
        // string.
        assertTrue(events.next(6).getSerial().contains("\"phone-uuid\""));
    }

    @Test
    public void anUnverifiedPhoneLogsInWithAShareCodeFromTheCamera() {
        String did = "LPT-000002-SHR";
        // A second DoorBell on the same did logs in directly as owner and asks the camera for a
        // share code for guest. The code is read from the event's nickname.
        DoorBell owner = new DoorBell();
        owner.setDid(did);
        owner.connect();
        events.next(1);
        owner.loggin("owner-uuid", "12:00:00");
        assertEquals(DoorBell.LOGIN_SUCC, events.next(2).getStreamType());
        owner.getAuthCode("guest");
        String code = events.next(5).getNickname();

        // The phone holds the code in its saved QR JSON and uses a UUID the camera doesn't know.
        // Login therefore reports no verification, and the code check follows.
        PreferenceUtils.saveQrCode(did, "{\"name\":\"guest\",\"code\":\"" + code + "\"}");
        PreferenceUtils.putString("UUID", "guest-uuid");
        connect(did);
        events.next(1);
        assertEquals(DoorBell.LOGIN_USER_NO_VERIFY, events.next(2).getStreamType());
        assertEquals(DoorBell.CODE_VERIFY_SUCC, events.next(4).getStreamType());
        // A software version reaching the row shows that the status arrived after the code was
        // accepted.
        CameraEvents.await(() -> DatabaseManager.getInstance().findDevice(did).softwareVersion != null);
        assertTrue(player.getDoorBell().isConnected());
    }
}
