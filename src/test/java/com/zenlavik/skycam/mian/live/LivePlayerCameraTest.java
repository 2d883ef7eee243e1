/*
 * Drives the live player screen with touches and the talk button, and checks what reaches
 * NativePlayer. ShadowCamera replaces setViewport and putSpeakData, and each call is recorded in
 * static fields. Each test opens the screen through the LivePlayerActivityTest helpers and waits
 * for the live state before acting. It then reads only the newest entry or compares a count before
 * and after, so entries left by earlier tests can't change the result.
 */
package com.zenlavik.skycam.mian.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bellaLio.CameraEvents;
import com.bellaLio.NativePlayer;
import com.zenlavik.skycam.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the live view hands to the camera stand-in, which neither shows a viewport on its plain
 * frames nor plays talk: the viewports of a pinch and the talk audio are read here. The recordings
 * screen's test reads its pinch through the same shadow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.bellaLio", shadows = LivePlayerCameraTest.ShadowCamera.class)
public class LivePlayerCameraTest {
    /**
     * Owns the screen each test opens, so its tearDown has to run after every test here.
     */
    private final LivePlayerActivityTest screens = new LivePlayerActivityTest();

    @Implements(NativePlayer.class)
    public static class ShadowCamera {
        /**
         * One entry per setViewport call, holding every argument except the handle h, in the order
         * x, y, left, top, right, bottom. The list is copy-on-write, so the test can read it while
         * calls are still being appended.
         */
        static final List<int[]> viewports = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void setViewport(int h, int x, int y, int left, int top, int right, int bottom) {
            viewports.add(new int[]{x, y, left, top, right, bottom});
        }

        /**
         * Running total of the PCM bytes passed to putSpeakData over all calls. It is atomic so
         * that additions made on another thread are seen by the test's reads.
         */
        static final AtomicInteger spoken = new AtomicInteger();

        @Implementation
        protected static void putSpeakData(int h, byte[] pcm) {
            spoken.addAndGet(pcm.length);
        }
    }

    @After
    public void tearDown() throws Exception {
        screens.tearDown();
    }

    /**
     * Builds one event with a finger per x value: finger i gets pointer id i at (xs[i], 100), with
     * pressure and size 1. Down time and event time are both 0, so gestures depend on order, not
     * timing. For example, touch(ACTION_MOVE, 120, 200) is a two-finger move with the fingers 80
     * pixels apart.
     */
    static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchZoomsAndLiftingTheFingerResets() {
        LivePlayerActivity activity = screens.openFromPush("LPZ-000001-ZOM", 1);
        LivePlayerActivityTest.awaitLive(activity);
        View panel = activity.findViewById(R.id.player_panel);
        // Puts pointer index 1 into the action's index bits, so ACTION_POINTER_DOWN | second and
        // ACTION_POINTER_UP | second both refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 140));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 140, 180));
        // Six moves, each spreading the fingers 20 pixels further on both sides. They start 40
        // pixels apart and end at 20 and 300, 280 apart.
        for (int spread = 20; spread <= 120; spread += 20) {
            panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140 - spread, 180 + spread));
        }
        // Element 2 of the newest entry is the value passed as left, which must exceed the panel's
        // width after the spread.
        int zoomedWidth = ShadowCamera.viewports.get(ShadowCamera.viewports.size() - 1)[2];
        assertTrue(zoomedWidth > panel.getWidth());
        // The second finger lifts where the last move left it, and then the first finger lifts.
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 20, 300));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20));
        // Once no finger is down, the newest viewport must be six zeros.
        assertArrayEquals(new int[6], ShadowCamera.viewports.get(ShadowCamera.viewports.size() - 1));
    }

    @Test
    public void talkSendsTheMicrophoneToTheCameraUntilTheNextTap() throws Exception {
        // Every microphone read blocks for 20 ms and reports the full requested size as read, so
        // recording produces a steady run of buffers. An interrupted read reports 0 bytes instead
        // of throwing.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        // Granted before the screen opens, so the talk tap finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LivePlayerActivity activity = screens.openFromPush("LPC-000002-TLK", 1);
        LivePlayerActivityTest.awaitLive(activity);
        ImageView talk = activity.findViewById(R.id.iv_talk);
        LivePlayerActivityTest.tap(talk);
        // Runs the main-thread work the tap posted before the button's image is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(LivePlayerActivityTest.shows(talk, R.drawable.play_talk_sel));
        // Blocks until at least one microphone buffer has reached putSpeakData.
        CameraEvents.await(() -> ShadowCamera.spoken.get() > 0);
        LivePlayerActivityTest.tap(talk);
        assertFalse(LivePlayerActivityTest.shows(talk, R.drawable.play_talk_sel));
        // Snapshot taken right after the second tap. 200 ms leaves room for about ten more 20 ms
        // reads, so an unchanged total shows that sending stopped.
        int stopped = ShadowCamera.spoken.get();
        Thread.sleep(200);
        assertEquals(stopped, ShadowCamera.spoken.get());
    }
}
