/*
 * Drives DoorBell through connect, login, status, settings, live video and recorded playback,
 * checking each result through the CameraState events it posts. CameraEvents collects those
 * events, and each step waits for its own event type. loggedIn is the common start: it connects,
 * waits for type 1, logs in and waits for type 2. sdFile writes files under the app's files
 * directory at sdcard/<did>/ before login, and the assertions treat them as the card's contents.
 * tearDown unregisters the collector and resets app-wide singletons with AppStart.forget, so each
 * test starts from scratch.
 */
package com.bellaLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zenlavik.skycam.bean.DevStatus;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.event.CameraState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class DoorBellTest {
    private CameraEvents events;

    @Before
    public void setUp() {
        events = new CameraEvents().register();
    }

    @After
    public void tearDown() throws Exception {
        events.unregister();
        AppStart.forget();
    }

    /**
     * Login is attempted only after event type 1 reports CONNECT_SUCC, so a failed connect stops
     * the test at the first assertion rather than at a login timeout.
     */
    private DoorBell loggedIn(String did) {
        DoorBell bell = new DoorBell();
        bell.setDid(did);
        bell.connect();
        assertEquals(DoorBell.CONNECT_SUCC, events.next(1).getStreamType());
        bell.loggin("phone-uuid", "12:00:00");
        assertEquals(DoorBell.LOGIN_SUCC, events.next(2).getStreamType());
        return bell;
    }

    /**
     * Writes bytes zero bytes to sdcard/<did>/<path> under the files directory, creating parent
     * folders first. The path is a day folder followed by a time-named file.
     */
    private static File sdFile(String did, String path, int bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdcard/" + did + "/" + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void aBadDidEndsInConnectFailed() {
        DoorBell bell = new DoorBell();
        bell.setDid("AAA-123456");
        bell.connect();
        assertEquals(DoorBell.CONNECT_FAILED, events.next(1).getStreamType());
        assertFalse(bell.isConnected());
        // A key's status asked while not connected fails as a key status, not as a file list.
        bell.getStatuByKey(17, 0);
        // Type 14 is the key-status event, and -1 in its stream type is the failure it reports.
        assertEquals(-1, events.next(14).getStreamType());
    }

    @Test
    public void statusIsParsedAndSettingsReadBack() throws Exception {
        String did = "DBT-000003-STA";
        // The later check that sd_used is 4 ties that value to this single file of 4096 bytes,
        // which is 4 × 1024.
        sdFile(did, "20240101/080000.mp4", 4096);
        DoorBell bell = loggedIn(did);
        bell.getState();
        DevStatus status = events.next(8).getDevStatus();
        assertTrue(status.sw_ver.length() >= 9);
        assertEquals(4, status.sd_used);
        assertTrue(status.sd_total > 0);

        // Each key is set to the value at the same index, and the second getState reads the values
        // back as: 6→b_dtim_on (0, false), 9→rec_time 30, 10→led_on (0, false), 11→pir 3, 12→light
        // 6, 13→ring_vol 7, 14→intercom_vol 2, 15→scene 4, 20→utn_open 1.
        int[] keys = {6, 9, 10, 11, 12, 13, 14, 15, 20};
        int[] values = {0, 30, 0, 3, 6, 7, 2, 4, 1};
        for (int i = 0; i < keys.length; i++) {
            assertTrue(bell.setConfig(keys[i], values[i]));
        }
        assertTrue(bell.setTimeZone("Europe/Oslo"));
        // The format is why sd_used reads 0 on the second getState, where it read 4 before.
        assertTrue(bell.setSDFormat());
        bell.getState();
        status = events.next(8).getDevStatus();
        assertFalse(status.b_dtim_on);
        assertEquals(30, status.rec_time);
        assertFalse(status.led_on);
        assertEquals(3, status.pir);
        assertEquals(6, status.light);
        assertEquals(7, status.ring_vol);
        assertEquals(2, status.intercom_vol);
        assertEquals(4, status.scene);
        assertEquals(1, status.utn_open);
        assertEquals("Europe/Oslo", status.tz);
        assertEquals(0, status.sd_used);
        // Key 13 asked on its own comes back as JSON in the event's url field, under
        // "ring_volume", and must hold the 7 set above.
        bell.getStatuByKey(13, 0);
        assertEquals(7, new JSONObject(events.next(14).getUrl()).getInt("ring_volume"));
    }

    // The legacy bitmap shadow takes no RGB_565 pixels.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void videoShowsAFrameTakesSnapshotsAndRecords() {
        DoorBell bell = loggedIn("DBT-000004-VID");
        bell.startVideo();
        // Event type 12 marks the video start. Waiting for it before snap lets the snapshot's size
        // be compared with the reported video size.
        events.next(12);
        Bitmap snap = bell.snap();
        assertTrue(bell.getVideoWidth() > 0);
        assertEquals(bell.getVideoWidth(), snap.getWidth());
        assertEquals(bell.getVideoHeight(), snap.getHeight());

        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        bell.startLocalRecoder(clip.getPath());
        // Recording runs on its own; the test only waits until the clip file has grown past zero
        // bytes, then stops it.
        CameraEvents.await(() -> clip.length() > 0);
        bell.stopLocalRecoder();
    }

    @Test
    public void recordingListsMatchTheSdCardAndPlaybackEnds() throws Exception {
        // Three files in two day folders. A name with "_1" or "_0" after the time carries a
        // recording type, and a plain time name carries none.
        String did = "DBT-000005-REC";
        sdFile(did, "20240102/093015_1.mp4", 20000);
        sdFile(did, "20240102/101500.mp4", 100);
        sdFile(did, "20240101/080000_0.mp4", 100);
        DoorBell bell = loggedIn(did);

        bell.getRecFolderList();
        CameraState folders = events.next(9);
        assertEquals(0, folders.getStreamType());
        // The folder list arrives as a JSON array in the event's name field, ordered oldest day
        // first.
        JSONArray list = new JSONArray(folders.getName());
        assertEquals(2, list.length());
        assertEquals("20240101", list.getJSONObject(0).getString("folder"));
        assertEquals("20240102", list.getJSONObject(1).getString("folder"));

        // Only the two files of the chosen day are listed, in the event's mac field, in time
        // order. "file" is the bare time: "093015_1.mp4" gives file "093015" with type 1, and
        // "101500.mp4" gives "101500" with no "type" key.
        bell.getRecFileList("20240102", 1);
        CameraState files = events.next(10);
        assertEquals(1, files.getStreamType());
        list = new JSONArray(files.getMac());
        assertEquals(2, list.length());
        assertEquals("093015", list.getJSONObject(0).getString("file"));
        assertEquals(1, list.getJSONObject(0).getInt("type"));
        assertEquals("101500", list.getJSONObject(1).getString("file"));
        assertFalse(list.getJSONObject(1).has("type"));

        assertTrue(bell.startRecPlay("20240102", "093015"));
        // Playback posts type 12 when it starts and type 11 once the 20000-byte file has played to
        // its end.
        events.next(12);
        events.next(11);
    }
}
