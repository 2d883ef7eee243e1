package com.zenlavik.skycam.mian.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.bellaLio.NativePlayer;
import com.zenlavik.skycam.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A pinch on the live view: the camera stand-in shows plain frames, so the viewports that the
 * panel asks of it are read here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.bellaLio", shadows = LivePlayerZoomTest.ShadowViewport.class)
public class LivePlayerZoomTest {
    private final LivePlayerActivityTest screens = new LivePlayerActivityTest();

    @Implements(NativePlayer.class)
    public static class ShadowViewport {
        static final List<int[]> viewports = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void setViewport(int h, int x, int y, int left, int top, int right, int bottom) {
            viewports.add(new int[]{x, y, left, top, right, bottom});
        }
    }

    @After
    public void tearDown() throws Exception {
        screens.tearDown();
    }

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
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 140));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 140, 180));
        for (int spread = 20; spread <= 120; spread += 20) {
            panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140 - spread, 180 + spread));
        }
        int zoomedWidth = ShadowViewport.viewports.get(ShadowViewport.viewports.size() - 1)[2];
        assertTrue(zoomedWidth > panel.getWidth());
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 20, 300));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20));
        assertArrayEquals(new int[6], ShadowViewport.viewports.get(ShadowViewport.viewports.size() - 1));
    }
}
